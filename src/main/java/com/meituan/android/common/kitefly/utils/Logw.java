/*
 * Wraps logcat for KiteFly: d and i print only while KiteFly.isDebug is set, while w and both
 * forms of e always print, whatever the debug flag.
 */
package com.meituan.android.common.kitefly.utils;

import android.util.Log;

import com.meituan.android.common.kitefly.KiteFly;

/**
 * KiteFly's own logcat output: debug and info only while KiteFly.isDebug is on.
 */
public class Logw {

    public static void d(String tag, String msg) {
        if (KiteFly.isDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (KiteFly.isDebug) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
