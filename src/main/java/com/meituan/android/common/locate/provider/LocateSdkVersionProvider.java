/*
 * Holds the host app's package name and version, read from ApplicationInfos, with a fixed SDK
 * version string and a shortened form of it. init must run before getInstance, which returns null
 * until then; each call to init replaces the instance.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;

public class LocateSdkVersionProvider {
    private static LocateSdkVersionProvider sInstance = null;
    private String fullSdkVersion = null;
    private String shortSdkVersion = null;
    private String appVersion = null;
    private String appPackageName = null;

    public static LocateSdkVersionProvider getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance = new LocateSdkVersionProvider(context);
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Every field stays null when the context or the ApplicationInfos instance is null.
     */
    public LocateSdkVersionProvider(Context context) {
        if (context != null) {
            ApplicationInfos appInfo = ApplicationInfos.getInstance(context);
            if (appInfo != null) {
                appPackageName = appInfo.platformName;
                appVersion = appInfo.platformVersion;
                fullSdkVersion = "0.2.6_8.14.22";
                try {
                    // The short form drops everything from the last dot, so "1.2.3" becomes "1.2".
                    // With no dot, lastIndexOf gives -1, substring throws and the full string is
                    // used instead.
                    int index = fullSdkVersion.lastIndexOf(".");
                    shortSdkVersion = fullSdkVersion.substring(0, index);
                } catch (Throwable e) {
                    shortSdkVersion = fullSdkVersion;
                }
            }
        }
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getShortSdkVersion() {
        return shortSdkVersion;
    }

    public String getFullSDKVersion() {
        return fullSdkVersion;
    }
}
