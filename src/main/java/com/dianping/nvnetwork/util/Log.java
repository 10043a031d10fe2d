/*
 * Gates every call to android.util.Log behind one static threshold, LEVEL. Each level method
 * forwards only when its level constant is at least LEVEL. The one-argument overloads use the
 * default tag. Because LEVEL starts at Integer.MAX_VALUE, nothing is written until a caller lowers
 * it.
 */
package com.dianping.nvnetwork.util;

public class Log {

    /**
     * These values equal android.util.Log's VERBOSE through ERROR priorities, so LEVEL can be set
     * with either set of constants.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Messages pass when their level is greater than or equal to this value; for example LEVEL = 4
     * lets i, w and e through and drops v and d.
     */
    public static int LEVEL = Integer.MAX_VALUE;

    /**
     * Uses the same comparison as the level methods, so callers can skip building an expensive
     * message that would be dropped.
     */
    public static boolean isLoggable(int level) {
        return level >= LEVEL;
    }

    /**
     * Used only by the overloads that take no tag.
     */
    private static String TAG_DEFAULT = "nvnetwork";

    public static void v(String tag, String log) {
        if (VERBOSE >= LEVEL) {
            android.util.Log.v(tag, log);
        }
    }

    public static void v(String tag, String log, Throwable e) {
        if (VERBOSE >= LEVEL) {
            android.util.Log.v(tag, log, e);
        }
    }

    public static void v(String log) {
        if (VERBOSE >= LEVEL) {
            android.util.Log.v(TAG_DEFAULT, log);
        }
    }

    public static void d(String tag, String log) {
        if (DEBUG >= LEVEL) {
            android.util.Log.d(tag, log);
        }
    }

    public static void d(String tag, String log, Throwable e) {
        if (DEBUG >= LEVEL) {
            android.util.Log.d(tag, log, e);
        }
    }

    public static void d(String log) {
        if (DEBUG >= LEVEL) {
            android.util.Log.d(TAG_DEFAULT, log);
        }
    }

    public static void i(String tag, String log) {
        if (INFO >= LEVEL) {
            android.util.Log.i(tag, log);
        }
    }

    public static void i(String tag, String log, Throwable e) {
        if (INFO >= LEVEL) {
            android.util.Log.i(tag, log, e);
        }
    }

    public static void i(String log) {
        if (INFO >= LEVEL) {
            android.util.Log.i(TAG_DEFAULT, log);
        }
    }

    public static void w(String tag, String log) {
        if (WARN >= LEVEL) {
            android.util.Log.w(tag, log);
        }
    }

    public static void w(String tag, String log, Throwable e) {
        if (WARN >= LEVEL) {
            android.util.Log.w(tag, log, e);
        }
    }

    public static void w(String log) {
        if (WARN >= LEVEL) {
            android.util.Log.w(TAG_DEFAULT, log);
        }
    }

    public static void e(String tag, String log) {
        if (ERROR >= LEVEL) {
            android.util.Log.e(tag, log);
        }
    }

    public static void e(String tag, String log, Throwable e) {
        if (ERROR >= LEVEL) {
            android.util.Log.e(tag, log, e);
        }
    }

    public static void e(String log) {
        if (ERROR >= LEVEL) {
            android.util.Log.e(TAG_DEFAULT, log);
        }
    }
}
