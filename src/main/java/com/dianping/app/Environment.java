package com.dianping.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Facts about this installation and process: version, build type, channel and the device ids sent
 * with requests. Values are read from the running DPApplication on first use and then kept.
 */
public class Environment {

    /**
     * What a device without a readable IMEI reports, as the emulator does.
     */
    private static final String NO_IMEI = "000000000000000";

    private static PackageInfo packageInfo;
    private static Boolean debug;
    private static String uuid;
    private static String imei;
    private static String mapiUserAgent;
    private static final String sessionId = UUID.randomUUID().toString();

    private static Context context() {
        return DPApplication.instance();
    }

    private static PackageInfo packageInfo() {
        if (packageInfo == null) {
            try {
                packageInfo = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return packageInfo;
    }

    public static String versionName() {
        return packageInfo().versionName;
    }

    public static int versionCode() {
        return packageInfo().versionCode;
    }

    /**
     * True for a debuggable build.
     */
    public static boolean isDebug() {
        if (debug == null) {
            debug = (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debug;
    }

    /**
     * A manifest meta-data value of the application, or null when it is not set.
     */
    private static String metaData(String name) {
        try {
            Bundle meta = context().getPackageManager()
                    .getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The market channel the package was built for (meta-data "source"), or null for the common
     * package.
     */
    public static String source() {
        return metaData("source");
    }

    /**
     * The sub channel (meta-data "source2"), or null.
     */
    public static String source2() {
        return metaData("source2");
    }

    /**
     * The channel written into the installed package itself.
     */
    public static String localSource() {
        return source();
    }

    /**
     * The CI build number (meta-data "buildNumber"), or null.
     */
    public static String buildNumber() {
        return metaData("buildNumber");
    }

    /**
     * A random id made on first use and kept in the app preferences, so it stays the same until
     * the app data is cleared.
     */
    public static synchronized String uuid() {
        if (uuid == null) {
            SharedPreferences prefs = context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /**
     * New for every process start.
     */
    public static String sessionId() {
        return sessionId;
    }

    /**
     * The telephony device id, or fifteen zeros where it cannot be read (no phone, no
     * permission).
     */
    @SuppressWarnings("deprecation")
    public static synchronized String imei() {
        if (imei == null) {
            String id = null;
            try {
                TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
                id = tm == null ? null : tm.getDeviceId();
            } catch (Exception e) {
                // Reading it needs READ_PHONE_STATE and is refused to apps from Android 10 on.
            }
            imei = id == null || id.length() == 0 ? NO_IMEI : id;
        }
        return imei;
    }

    /**
     * The IMEI where there is one, otherwise the Android id.
     */
    public static String deviceId() {
        String id = imei();
        return NO_IMEI.equals(id) ? getAndroidId(context()) : id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerialNum() {
        return Build.SERIAL;
    }

    /**
     * The wifi MAC address, or "" when it cannot be read.
     */
    public static String getWifiMac() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The user agent of mapi requests. Until one is set it is built from the package, version and
     * channel, e.g. "MApi 1.1 (com.dianping.dpposwed 5.18.0 common null; Android 9)".
     */
    public static String mapiUserAgent() {
        if (mapiUserAgent == null) {
            String source = source();
            mapiUserAgent = "MApi 1.1 (" + context().getPackageName() + " " + versionName() + " "
                    + (source == null ? "common" : source) + " " + source2() + "; Android " + Build.VERSION.RELEASE + ")";
        }
        return mapiUserAgent;
    }

    public static void setMapiUserAgent(String userAgent) {
        mapiUserAgent = userAgent;
    }
}
