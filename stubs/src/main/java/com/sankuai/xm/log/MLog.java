// Stand-in for the SDK's log library: writes to android.util.Log; init only records the folder it was given.
package com.sankuai.xm.log;

import android.util.Log;

/**
 * Logs with a tag that is either a string or the object that logs (its simple class name).
 * Messages with arguments are formatted with String.format.
 */
public class MLog {

    private static String sLogDir;

    public static void init(String logDir) {
        sLogDir = logDir;
    }

    public static String getLogDir() {
        return sLogDir;
    }

    private static String tag(Object tag) {
        if (tag == null) {
            return "MLog";
        }
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }

    public static void v(Object tag, String msg, Object... args) {
        Log.v(tag(tag), format(msg, args));
    }

    public static void d(Object tag, String msg, Object... args) {
        Log.d(tag(tag), format(msg, args));
    }

    public static void i(Object tag, String msg, Object... args) {
        Log.i(tag(tag), format(msg, args));
    }

    public static void w(Object tag, String msg, Object... args) {
        Log.w(tag(tag), format(msg, args));
    }

    public static void e(Object tag, String msg, Object... args) {
        Log.e(tag(tag), format(msg, args));
    }

    public static void e(Object tag, Throwable tr) {
        Log.e(tag(tag), tr == null ? "" : tr.toString(), tr);
    }

    public static void e(Object tag, Throwable tr, String msg, Object... args) {
        Log.e(tag(tag), format(msg, args), tr);
    }
}
