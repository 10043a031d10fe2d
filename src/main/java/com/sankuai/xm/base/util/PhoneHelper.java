/*
 * Static helpers reading device and app facts. Only getDXDeviceId keeps state, an id stored in its
 * own preference file. Most context-taking methods return "" or false for a null context or a
 * failed lookup. The screen-size and dip2px methods use the context without a null check.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device and app facts the SDK reports: a per-install device id, model, app name and version,
 * screen size and state.
 */
public class PhoneHelper {

    private static final String PREF_NAME = "dx_sdk_device";
    private static final String DX_SDK_DEVICE_ID = "DX_SDK_DEVICE_ID";

    /**
     * A random id made once per install and app id, kept in preferences.
     */
    public static synchronized String getDXDeviceId(Context context, short appId) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key carries the app id, so each app id gets its own id: appId 1 reads
        // "DX_SDK_DEVICE_ID_1".
        String key = DX_SDK_DEVICE_ID + "_" + appId;
        String id = sp.getString(key, null);
        if (id == null) {
            // A random UUID with its dashes removed, 32 hex characters. The method is synchronized
            // so that two threads in this process can't create different ids for one key.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // Settings.Secure.ANDROID_ID; null is turned into "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, including a null context or an unknown package, gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isScreenOff(Context context) {
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True only when the PowerManager reports the device as not interactive; a null context or
        // missing service gives false.
        return pm != null && !pm.isInteractive();
    }

    public static int getPhoneWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getPhoneHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dip at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
