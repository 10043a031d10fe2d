/*
 * Both public methods read the active network through one helper. That helper turns a missing
 * ConnectivityManager, or any exception it throws, into null, so callers see "not connected"
 * instead of an error. getNetworkType checks connection first, then the wifi type, and only then
 * maps the mobile subtype to one of the constants below.
 */
package com.dianping.nvnetwork.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the current network. Types: 0 unknown or none, 1 wifi, 2 2G, 3 3G, 4 4G.
 */
public class NetworkInfoHelper {

    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;

    /**
     * Kept as given; each getNetworkType call queries afresh and nothing is cached.
     */
    private final Context context;

    public NetworkInfoHelper(Context context) {
        this.context = context;
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public int getNetworkType() {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_UNKNOWN;
        }
        // Any other connected type that is not wifi, for example ethernet, falls through to the
        // subtype switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            // An explicitly unknown subtype gives 0, not the 3G default.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_TYPE_UNKNOWN;
            // Every subtype not named above, such as UMTS or HSPA, counts as 3G, and so does any
            // subtype newer than LTE.
            default:
                return NETWORK_TYPE_3G;
        }
    }
}
