/*
 * Reads one entry of the app's meta-data through the package manager and gives it back as text.
 */
package com.meituan.android.common.kitefly.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build's apk hash, from the "robust_apk_hash" meta-data; null when the build has none.
 */
public class RobustApkHashUtils {

    public static String readRobustApkHash(Context context) {
        if (context == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object value = info.metaData.get("robust_apk_hash");
            // A non-string meta-data value, such as an integer, comes back through its toString.
            return value == null ? null : value.toString();
        } catch (Exception e) {
            // Any failure, including a package the manager cannot find, gives null just like a
            // missing entry.
            return null;
        }
    }
}
