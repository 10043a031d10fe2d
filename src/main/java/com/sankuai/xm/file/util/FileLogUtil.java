/*
 * Forwards file-module logging to MLog from verbose to error level under the tag "file", except
 * the tagged error overload, which logs under "file---" followed by the caller's tag so errors can
 * be told apart by source.
 */
package com.sankuai.xm.file.util;

import com.sankuai.xm.log.MLog;

public class FileLogUtil {

    public static void v(String format, Object... values) {
        MLog.v("file", format, values);
    }

    public static void d(String format, Object... values) {
        MLog.d("file", format, values);
    }

    public static void i(String format, Object... values) {
        MLog.i("file", format, values);
    }

    public static void w(String format, Object... values) {
        MLog.w("file", format, values);
    }

    public static void e(String format, Object... values) {
        MLog.e("file", format, values);
    }

    public static void e(Throwable tr) {
        MLog.e("file", tr);
    }

    public static void e(String tag, Throwable tr) {
        MLog.e("file" + "---" + tag, tr);
    }
}
