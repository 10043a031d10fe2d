/*
 * Forwards messages to MLog under the tag from Config; the string methods log only while Config
 * reports logging enabled.
 */
package com.sankuai.xm.chatkit.util;

import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.log.MLog;

public class UILog {
    /**
     * Config.get() runs once when the class loads, while isLogEnable is checked again on each
     * string call.
     */
    private static Config config = Config.get();

    public static void i(String msg) {
        if (config.isLogEnable()) {
            MLog.i(config.getLogTag(), msg);
        }
    }

    public static void e(String msg) {
        if (config.isLogEnable()) {
            MLog.e(config.getLogTag(), msg);
        }
    }

    public static void d(String msg) {
        if (config.isLogEnable()) {
            MLog.d(config.getLogTag(), msg);
        }
    }

    public static void w(String msg) {
        if (config.isLogEnable()) {
            MLog.w(config.getLogTag(), msg);
        }
    }

    public static void v(String msg) {
        if (config.isLogEnable()) {
            MLog.v(config.getLogTag(), msg);
        }
    }

    /**
     * 此处不受日志开关控制
     */
    public static void e(Throwable e) {
        MLog.e(config.getLogTag(), e);
    }
}
