/*
 * Routes log text: debug lines go to the Android log under the nvnetwork tag only while DEBUG is
 * set, and warnings always go to NetWorkLog.
 */
package com.dianping.nvnetwork.tunnel.tool;

import com.dianping.networklog.NetWorkLog;

public class Log {
    private static String TAG_DEFAULT = "nvnetwork";
    public static boolean DEBUG = false;

    public static void d(String text) {
        if (DEBUG) {
            android.util.Log.d(TAG_DEFAULT, text);
        }
    }

    public static void w(String text) {
        NetWorkLog.w(text);
    }
}
