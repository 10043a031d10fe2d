package com.dianping.picassomapping;

public final class R
{
}
