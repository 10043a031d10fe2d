package com.meituan.android.yoda.network;

import com.dianping.nvnetwork.Request;

/**
 * The place where the verification requests would get their certificate settings; the
 * requests go out through the app's own network stack, which already applies them, so the
 * builder is passed on as it is.
 */
public final class NetSSLDecorator {

    private NetSSLDecorator() {
    }

    public static Request.Builder process(Request.Builder builder) {
        return builder;
    }
}
