/*
 * Static wrappers pass a format string and its arguments to MLog at the matching level, all under
 * one tag.
 */
package com.sankuai.xm.recorder;

import com.sankuai.xm.log.MLog;

public class VideoLog {
    /**
     * TAG is package-visible and not final, so changing it retags every later call.
     */
    static String TAG = "VideoLog";

    public static void v(String format, Object... args) {
        MLog.v(TAG, format, args);
    }

    public static void d(String format, Object... args) {
        MLog.d(TAG, format, args);
    }

    public static void i(String format, Object... args) {
        MLog.i(TAG, format, args);
    }

    public static void w(String format, Object... args) {
        MLog.w(TAG, format, args);
    }

    public static void e(String format, Object... args) {
        MLog.e(TAG, format, args);
    }

}
