// Stand-in for the IM SDK's utility package: its log facade, handing every line on to MLog.
package com.sankuai.xm.im.utils;

import com.sankuai.xm.log.MLog;

/**
 * The IM module's log: every line goes to MLog under the tag "IMLog".
 */
public class IMLog {

    private static final String TAG = "IMLog";

    public static void v(String msg) {
        MLog.v(TAG, msg);
    }

    public static void d(String msg) {
        MLog.d(TAG, msg);
    }

    public static void i(String msg) {
        MLog.i(TAG, msg);
    }

    public static void w(String msg) {
        MLog.w(TAG, msg);
    }

    public static void e(String msg) {
        MLog.e(TAG, msg);
    }

    public static void e(Throwable tr) {
        MLog.e(TAG, tr);
    }

    public static void e(Throwable tr, String msg) {
        MLog.e(TAG, tr, msg);
    }
}
