// Stand-in for the code-log SDK: writes each line to logcat and to the code log of Logan; uploading only flushes Logan.
package com.dianping.codelog;

import android.content.Context;
import android.util.Log;

import com.dianping.networklog.Logan;

public class NovaCodeLog {

    private static IExtraLogInfo extraLogInfo;

    public static void init(Context context, IExtraLogInfo info) {
        extraLogInfo = info;
    }

    public static void i(Class<?> cls, String message) {
        i(cls, null, message);
    }

    public static void i(Class<?> cls, String category, String message) {
        String line = line(cls, category, message);
        Log.i("NovaCodeLog", line);
        Logan.w(line, Logan.CODE_LOG);
    }

    public static void e(Class<?> cls, String message) {
        e(cls, null, message);
    }

    public static void e(Class<?> cls, String category, String message) {
        String line = line(cls, category, message);
        Log.e("NovaCodeLog", line);
        Logan.w(line, Logan.CODE_LOG);
    }

    /**
     * The log server is not reachable from here; the lines stay in the Logan files.
     */
    public static void uploadLog() {
        Logan.appenderFlush();
    }

    private static String line(Class<?> cls, String category, String message) {
        return (cls == null ? "" : cls.getSimpleName()) + (category == null ? "" : " [" + category + "]") + " " + message;
    }
}
