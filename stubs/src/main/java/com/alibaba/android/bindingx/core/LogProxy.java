// Stand-in for the BindingX expression engine: its log helper, writing to android.util.Log.
package com.alibaba.android.bindingx.core;

import android.util.Log;

public class LogProxy {
    private static final String TAG = "BindingX";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
