/*
 * Gates logging through android.util.Log by one shared threshold: each method writes only when its
 * own level constant is at least LEVEL, so raising LEVEL silences the lower levels. Calls without
 * a tag log under TAG_DEFAULT.
 */
package com.dianping.util;

public class Log {

    /**
     * These match the priority numbers of android.util.Log, so a LEVEL value means the same in
     * both.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Defaults to Integer.MAX_VALUE, so all output is off until a caller lowers it (the debug
     * panel sets 2 to let every level through).
     */
    public static int LEVEL = Integer.MAX_VALUE;

    private static final String TAG_DEFAULT = "dianping";

    public static void v(String log) {
        // Example: with LEVEL at 5, 2 >= 5 is false, so verbose, debug and info are dropped while
        // warn (5) and error (6) still write.
        if (VERBOSE >= LEVEL) {
            android.util.Log.v(TAG_DEFAULT, log);
        }
    }

    public static void d(String tag, String log) {
        if (DEBUG >= LEVEL) {
            android.util.Log.d(tag, log);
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

    public static void w(String tag, String log) {
        if (WARN >= LEVEL) {
            android.util.Log.w(tag, log);
        }
    }

    /**
     * android.util.Log writes the throwable's stack trace after the message.
     */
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
