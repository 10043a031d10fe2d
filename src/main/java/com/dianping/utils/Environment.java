package com.dianping.utils;

/**
 * The build facts of com.dianping.app.Environment, with the debug switch of the old login page.
 */
public class Environment {

    private static Boolean debugable;

    private Environment() {
    }

    /**
     * A debuggable build, or debug turned on by debugable(true).
     */
    public static boolean isDebug() {
        return debugable != null ? debugable : com.dianping.app.Environment.isDebug();
    }

    public static void debugable(boolean enable) {
        debugable = enable;
        DSLog.LEVEL = enable ? 2 : Integer.MAX_VALUE;
    }

    public static String versionName() {
        return com.dianping.app.Environment.versionName();
    }
}
