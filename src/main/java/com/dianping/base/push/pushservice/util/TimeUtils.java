package com.dianping.base.push.pushservice.util;

import android.content.Context;

/**
 * The clock the push client compares message expiry times with and stamps its logs with.
 */
public class TimeUtils {

    public static long currentTimeMillis(Context context) {
        return System.currentTimeMillis();
    }
}
