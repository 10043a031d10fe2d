package com.dianping.util;

import android.content.Context;
import android.os.Build;

import com.dianping.app.Environment;

public class BaseMapiUAHelper {

    /**
     * Sets the mapi user agent from the given tag and version, e.g. "MApi 1.1
     * (com.dianping.dpposwed 5.18.0 wed; Android 9)".
     */
    public static void initUA(Context context, String sourceTag, String appVersionName) {
        Environment.setMapiUserAgent("MApi 1.1 (" + context.getPackageName() + " " + appVersionName + " " + sourceTag
                + "; Android " + Build.VERSION.RELEASE + ")");
    }
}
