/*
 * Static wrappers around android.util.Log that write a message only while
 * IMBaseEnvironment.isDebugging is true; the flag is read on every call, so a change to it takes
 * effect on the next log call. Each level (v, d, i, w, e) has three overloads: tag and message,
 * tag with message and throwable, and message alone under the default tag. isLoggable exposes the
 * same flag, so a caller can test it before building a message.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;

/**
 * A Helper Log.
 */
@SuppressWarnings("unused")
public class Log {

    /**
     * Tag used by the one-argument overloads, such as v(msg) and e(msg).
     */
    private static String TAG_DEFAULT = "imagemanager";

    /**
     * These have the same values as android.util.Log's VERBOSE to ERROR constants. Filtering in
     * this class depends only on the debugging flag, not on these levels.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * This is the same flag that gates every method below. When it is false, nothing at any level
     * reaches the system log.
     */
    public static boolean isLoggable(){
        return IMBaseEnvironment.isDebugging;
    }

    public static void v(String tag, String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.v(tag, msg);
        }
    }

    /**
     * The throwable is handed through unchanged, so its stack trace is printed after the message.
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.v(tag, msg, tr);
        }

    }

    public static void v(String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.v(TAG_DEFAULT, msg);
        }

    }

    public static void d(String tag, String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.d(tag, msg);
        }

    }

    public static void d(String tag, String msg, Throwable tr) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.d(tag, msg, tr);
        }

    }

    public static void d(String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.d(TAG_DEFAULT, msg);
        }

    }

    public static void i(String tag, String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.i(TAG_DEFAULT, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.w(TAG_DEFAULT, msg);
        }

    }

    public static void e(String tag, String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.e(tag, msg);
        }

    }

    /**
     * The error level has no separate switch. With debugging off, even errors are dropped.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (IMBaseEnvironment.isDebugging) {
            android.util.Log.e(TAG_DEFAULT, msg);
        }
    }

}
