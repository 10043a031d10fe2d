/*
 * Reads the AMap API key from the manifest meta-data of the running app and returns an empty
 * string when there is none.
 */
package com.sankuai.xm.chatkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    private static final String AMAP_API_KEY = "com.amap.api.v2.apikey";

    /**
     * The AMap key from the application's meta-data com.amap.api.v2.apikey in the manifest, or "" if none.
     */
    public static String getAMapValueByApikey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The value is read as an Object and turned into text with String.valueOf, so a key
            // stored as a number also comes back as a string.
            if (metaData != null && metaData.get(AMAP_API_KEY) != null) {
                return String.valueOf(metaData.get(AMAP_API_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and control falls through to the empty-string
            // return.
            UILog.e("PackageUtils.getAMapValueByApikey, ex=" + e.toString());
        }
        return "";
    }
}
