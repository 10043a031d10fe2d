/*
 * Writes the locate SDK's logcat lines under one fixed tag; d prints only after
 * setLogEnabled(true), while both log forms always print the throwable as a warning.
 */
package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * Logcat output of the locate SDK; debug lines only while logging is on.
 */
public class LogUtils {
    private static final String TAG = "locate";
    private static volatile boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void d(String msg) {
        if (sLogEnabled) Log.d(TAG, msg);
    }

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void log(Class<?> cls, Throwable t) {
        // A null class gives an empty message instead of failing.
        Log.w(TAG, cls == null ? "" : cls.getSimpleName(), t);
    }
}
