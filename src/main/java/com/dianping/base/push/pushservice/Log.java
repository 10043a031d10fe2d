package com.dianping.base.push.pushservice;

/**
 * Logging of the push client. A message goes to logcat only when its priority (android.util.Log's
 * VERBOSE 2 to ERROR 6) is at least LEVEL; Push.init sets LEVEL to 2 in debug builds and above
 * every priority otherwise.
 */
public class Log {

    public static int LEVEL = Integer.MAX_VALUE;

    public static void d(String tag, String msg) {
        if (android.util.Log.DEBUG >= LEVEL) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (android.util.Log.INFO >= LEVEL) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (android.util.Log.ERROR >= LEVEL) {
            android.util.Log.e(tag, msg);
        }
    }
}
