package com.dianping.wedmer.utils;

import android.content.Context;

import com.dianping.app.DPApplication;

/**
 * The server environment the app talks to. The debug screens save it as "debug_environment" in
 * the "com.dianping.mapidebugagent" preferences; "online" (the default) is production.
 */
public class AppEnvironments {

    private AppEnvironments() {
    }

    /**
     * True when the beta environment is chosen; false before the application exists.
     */
    public static boolean isBeta() {
        DPApplication app = DPApplication._instance();
        if (app == null) {
            return false;
        }
        return "beta".equals(app.getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE)
                .getString("debug_environment", "online"));
    }
}
