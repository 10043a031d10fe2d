/*
 * Gates Android logging behind one process-wide switch. Each v, d, i, w and e method forwards to
 * android.util.Log only after enableLog(true), and the one-argument forms use the shared TAG.
 */
package com.dianping.diting.util;

import android.util.Log;

public final class DTLogUtil {

    private DTLogUtil() {

    }

    private static final String TAG = "Diting SDK";

    /**
     * Starts false, so every call is silent until enableLog(true); passing false later silences
     * them again.
     */
    private static boolean mIsEnable = false;

    public static void enableLog(boolean isEnable) {
        mIsEnable = isEnable;
    }

    public static void v(String msg) {
        if (mIsEnable) {
            Log.v(TAG, msg);
        }
    }

    /**
     * The two-argument overloads log under the caller's tag instead of TAG, and d, i, w and e
     * follow the same pattern.
     */
    public static void v(String tag, String msg) {
        if (mIsEnable) {
            Log.v(tag, msg);
        }
    }

    public static void d(String msg) {
        if (mIsEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (mIsEnable) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (mIsEnable) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mIsEnable) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        if (mIsEnable) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mIsEnable) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        if (mIsEnable) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mIsEnable) {
            Log.e(tag, msg);
        }
    }
}
