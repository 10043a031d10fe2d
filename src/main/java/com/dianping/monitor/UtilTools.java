/*
 * Static helpers that read device and app facts for monitor records: the version code from the
 * package manager, and the OS release and phone model from Build.
 */
package com.dianping.monitor;

import android.content.Context;
import android.os.Build;

public class UtilTools {

    /**
     * The app's version code, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
