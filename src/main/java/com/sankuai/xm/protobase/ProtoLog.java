/*
 * Sends each message to MLog under one shared tag. Each method maps to a single level: info,
 * error, debug, verbose or warn.
 */
package com.sankuai.xm.protobase;

import com.sankuai.xm.log.MLog;

public class ProtoLog {
    /**
     * All proto logging uses this tag, so filtering on it shows these messages together.
     */
    private final static String TAG = "login";

    public static void log(String message)
    {
        MLog.i(TAG, message);
    }

    public static void error(String message)
    {
        MLog.e(TAG, message);
    }

    public static void debug(String message)
    {
        MLog.d(TAG, message);
    }

    public static void verbose(String message)
    {
        MLog.v(TAG, message);
    }

    public static void warn(String message)
    {
        MLog.w(TAG, message);
    }
}
