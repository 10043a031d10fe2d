package com.dianping.utils;

import android.util.Log;

/**
 * Short log calls for the app code. Messages without a tag go under "DSLog". Only levels from
 * LEVEL up are written (android.util.Log levels: 2 verbose ... 6 error); the default writes
 * nothing, the debug switch lowers it.
 */
public class DSLog {

    private static final String TAG = "DSLog";

    public static int LEVEL = Integer.MAX_VALUE;

    private DSLog() {
    }

    public static void d(String log) {
        d(TAG, log);
    }

    public static void d(String tag, String log) {
        if (LEVEL <= Log.DEBUG) {
            Log.d(tag, String.valueOf(log));
        }
    }

    public static void i(String log) {
        i(TAG, log);
    }

    public static void i(String tag, String log) {
        if (LEVEL <= Log.INFO) {
            Log.i(tag, String.valueOf(log));
        }
    }

    public static void w(String log) {
        w(TAG, log);
    }

    public static void w(String tag, String log) {
        if (LEVEL <= Log.WARN) {
            Log.w(tag, String.valueOf(log));
        }
    }

    public static void e(String log) {
        e(TAG, log);
    }

    public static void e(String tag, String log) {
        if (LEVEL <= Log.ERROR) {
            Log.e(tag, String.valueOf(log));
        }
    }

    public static void e(String tag, String log, Throwable tr) {
        if (LEVEL <= Log.ERROR) {
            Log.e(tag, String.valueOf(log), tr);
        }
    }
}
