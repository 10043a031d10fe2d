/*
 * Maps the active network to one small code by checking, in order: no connection, wifi,
 * non-mobile, wap access point, then the mobile subtype.
 */
package com.sankuai.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network as a number: -2 unknown, -1 none, 0 wifi, 1 wap, 2 2G, 3 3G, 4 4G.
 */
public class NetWorkUtils {

    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing ConnectivityManager, no active network and a not-yet-connected one all
            // give -1.
            if (info == null || !info.isConnected()) return -1;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) return 0;
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) return -2;
            String extra = info.getExtraInfo();
            // Checked before the subtype, so a wap access point on LTE reports 1, not 4.
            if (extra != null && extra.toLowerCase().contains("wap")) return 1;
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return -2;
                // Any mobile subtype not listed above counts as 3G.
                default:
                    return 3;
            }
        } catch (Exception e) {
            // Any exception, for example the one a null context causes, reports -2.
            return -2;
        }
    }
}
