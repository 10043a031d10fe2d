package com.dianping.base.app;

import com.dianping.app.CrashReportData;
import com.dianping.app.DPApplication;
import com.dianping.model.SimpleMsg;
import com.dianping.utils.ActivityStackManager;

import java.util.Map;

/**
 * Application base of the merchant apps: the process-wide instance and the hooks the apps
 * override (an unauthorized answer from the server, crash report setup).
 */
public abstract class NovaApplication extends DPApplication {

    private static NovaApplication instance;

    private CrashReportData crashReportData;

    public NovaApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts keeping the open activities, so a page can close them all.
        ActivityStackManager.getInstance();
    }

    /**
     * Throws IllegalStateException before the application has been constructed.
     */
    public static NovaApplication instance() {
        if (instance == null) {
            throw new IllegalStateException("Application has not been created");
        }
        return instance;
    }

    /**
     * The server refused the signed-in account; the apps sign out here.
     */
    public void responseUnauthorized(SimpleMsg rsp) {
    }

    /**
     * Sets up the data that goes with crash reports: the crash report app id and extra user info
     * (may be null).
     */
    public void initCrash(String appId, Map<String, String> userInfo) {
        crashReportData = new CrashReportData();
        crashReportData.setAppId(appId);
        if (userInfo != null) {
            crashReportData.setUserInfo(userInfo);
        }
    }
}
