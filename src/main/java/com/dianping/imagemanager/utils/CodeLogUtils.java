/*
 * Routes info and error logs to the codeLog installed on IMBaseEnvironment, or to Log with subTag
 * as the tag when none is installed.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.IMBaseEnvironment;

public class CodeLogUtils {
    /**
     * The two-argument forms pass a null subTag.
     */
    public static void i(Class cls, String message) {
        i(cls, null, message);
    }

    public static void e(Class cls, String message) {
        e(cls, null, message);
    }

    public static void i(Class cls, String subTag, String message) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.i(cls, subTag, message);
        } else {
            Log.i(subTag, message);
        }
    }

    public static void e(Class cls, String subTag, String message) {
        if (IMBaseEnvironment.getInstance().codeLog != null) {
            IMBaseEnvironment.getInstance().codeLog.e(cls, subTag, message);
        } else {
            Log.e(subTag, message);
        }
    }
}
