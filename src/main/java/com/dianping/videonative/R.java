package com.dianping.videonative;

public final class R {
}
