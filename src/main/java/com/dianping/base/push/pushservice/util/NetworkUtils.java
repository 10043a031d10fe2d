/*
 * Reports on the device's current connection: getNetworkType folds the active network into one of
 * the NETWORK_TYPE_* codes, and getApMac finds the MAC address of the Wi-Fi gateway. getApMac
 * takes the gateway address from DHCP data and looks it up in the kernel ARP table at
 * /proc/net/arp, comparing addresses as packed integers. Both methods are static and keep no
 * state. Both catch exceptions, log them and return a fallback value instead of throwing.
 */
package com.dianping.base.push.pushservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dianping.base.push.pushservice.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NetworkUtils {

    /**
     * UNKNOWN (0) is also the result for null input, no active network, non-Wi-Fi non-mobile
     * links, unlisted mobile subtypes and any exception.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_2G = 2;
    public static final int NETWORK_TYPE_3G = 3;
    public static final int NETWORK_TYPE_4G = 4;

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Each missing service or info object short-circuits to UNKNOWN before the next lookup, and
     * Wi-Fi is tested before the telephony subtype is read.
     */
    public static int getNetworkType(Context context){
        int networkType = NetworkUtils.NETWORK_TYPE_UNKNOWN;

        try {
            if (context == null){
                return networkType;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager == null) {
                return networkType;
            }

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo == null) {
                return networkType;
            }

            if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkUtils.NETWORK_TYPE_WIFI;
            }

            if(networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
                return networkType;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A mobile link without a TelephonyManager is reported as 2G rather than UNKNOWN.
            if (tm == null){
                return NetworkUtils.NETWORK_TYPE_2G;
            }

            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case 11:/*TelephonyManager.NETWORK_TYPE_IDEN*/
                    return NetworkUtils.NETWORK_TYPE_2G;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case 14:/*TelephonyManager.NETWORK_TYPE_EHRPD*/
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return NetworkUtils.NETWORK_TYPE_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkUtils.NETWORK_TYPE_4G;

                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return networkType;
    }

    /**
     * Returns null when context is null, Wi-Fi is off, there is no DHCP info, no ARP row matches,
     * or anything throws; a null WifiManager ends in a NullPointerException caught below.
     */
    public static String getApMac(Context context) {
        if (context == null){
            return null;
        }

        String gatewayMac = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        BufferedReader br = null;
        try {
            if (!wifiManager.isWifiEnabled()) {
                return null;
            }

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (dhcpInfo == null) {
                return null;
            }

            int gateway = dhcpInfo.gateway;
            // A gateway of 0 means none was set, so the DHCP server address becomes the lookup key
            // instead.
            if (gateway == 0) {
                gateway = dhcpInfo.serverAddress;
            }

            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;

            while ((line = br.readLine()) != null) {
                // /proc/net/arp separates its columns with runs of spaces, and rows with fewer
                // than four fields cannot hold a hardware address.
                String[] splitter = line.split(" +");

                if (splitter.length < 4) {
                    continue;
                }

                // Packs the dotted address into an int with the first octet in the lowest byte, as DhcpInfo does
                int ip = 0;
                int base = 0;
                int shift = 0;

                for (int j = 0, l = splitter[0].length(); j < l; ++j) {
                    if (splitter[0].charAt(j) == '.') {
                        ip = ip | (base << shift);
                        shift += 8;
                        base = 0;
                    } else {
                        base = base * 10 + splitter[0].charAt(j) - '0';
                    }
                }

                // The last octet has no trailing dot, so it is ORed in after the loop.
                ip = ip | (base << shift);

                if (ip == gateway) {
                    // Field 3 is the hardware address column, and the first matching row wins.
                    return gatewayMac = splitter[3];
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Runs on every exit, including the early return from inside the loop.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
                br = null;
            }
        }

        return gatewayMac;
    }

}
