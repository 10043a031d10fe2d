package com.dianping;

public final class R {
}
