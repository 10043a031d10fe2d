// Stand-in for the SDK network library's log helper: hands on to MLog under the tag "network".
package com.sankuai.xm.network;

import com.sankuai.xm.log.MLog;

public class LogUtil {
    private static final String TAG = "network";

    public static void d(String msg, Object... args) {
        MLog.d(TAG, msg, args);
    }

    public static void i(String msg, Object... args) {
        MLog.i(TAG, msg, args);
    }

    public static void e(String msg, Object... args) {
        MLog.e(TAG, msg, args);
    }

    public static void e(Throwable tr, String msg, Object... args) {
        MLog.e(TAG, tr, msg, args);
    }
}
