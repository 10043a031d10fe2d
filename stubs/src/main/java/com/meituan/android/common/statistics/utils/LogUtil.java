// Stand-in for the statistics SDK's logger: writes to logcat when debug is on.
package com.meituan.android.common.statistics.utils;

import android.util.Log;

public class LogUtil {
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
