package com.meituan.epassport.utils;

import android.util.Log;

/**
 * The SDK's log. Debug and info lines are written only when LOG_DEBUG is on (EPassportSDK.install
 * sets it from the app's params); errors always are.
 */
public class EpassportPrint {

    public static boolean LOG_DEBUG = false;

    public static void d(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
