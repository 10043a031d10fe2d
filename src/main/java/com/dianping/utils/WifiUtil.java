/*
 * Static helpers that read Wi-Fi and connectivity state. curWifi describes the connected network,
 * and wifiInfo and curWifiInfo turn that model into strings, alone or together with scanned
 * networks. The two connectivity checks query the active network instead.
 */
package com.dianping.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.dianping.util.Log;
import com.dianping.util.network.NetworkUtils;
import com.dianping.util.network.WifiModel;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {
    public WifiUtil() {
    }

    public static String wifiInfo() {
        WifiModel currentWifi = curWifi();
        if (currentWifi == null) {
            return "";
        } else {
            // The current network goes first, followed by each scanned network that
            // WifiModel.equals does not match to it.
            List<WifiModel> wifiModels = new ArrayList<>();
            wifiModels.add(currentWifi);

            try {
                List<ScanResult> scanResults = NetworkUtils.wifiManager().getScanResults();
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        WifiModel wifiModel = new WifiModel(scanResult.SSID, scanResult.BSSID, scanResult.level);
                        if (!wifiModel.equals(currentWifi)) {
                            wifiModels.add(wifiModel);
                        }
                    }
                }
            } catch (SecurityException e) {
                // A scan that throws SecurityException discards the whole list and returns an
                // empty string.
                Log.e(e.toString());
                return "";
            }

            return WifiModel.listToString(wifiModels);
        }
    }

    public static String curWifiInfo() {
        WifiModel currentWifi = curWifi();
        return currentWifi == null ? "" : currentWifi.toDPString();
    }

    public static WifiModel curWifi() {
        WifiModel wifiModel = null;
        WifiInfo currentWifi;

        try {
            currentWifi = NetworkUtils.wifiManager().getConnectionInfo();
        } catch (Exception e) {
            // This is the only path that returns null, and wifiInfo and curWifiInfo turn it into
            // an empty string.
            return wifiModel;
        }

        if (currentWifi != null && !TextUtils.isEmpty(currentWifi.getSSID())) {
            wifiModel = new WifiModel(currentWifi.getSSID(), currentWifi.getBSSID(), currentWifi.getRssi());
        } else {
            // With no connection info or no SSID, a blank model is returned instead of null.
            wifiModel = new WifiModel("", "", 0);
        }

        return wifiModel;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isConnect = false;
        if (context != null) {
            ConnectivityManager mCm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mActiveNetworkInfo = mCm.getActiveNetworkInfo();
            if (mActiveNetworkInfo != null) {
                // True only when the active network's type equals 1. A null context or no active
                // network gives false.
                isConnect = mActiveNetworkInfo.getType() == 1;
            }
        }

        return isConnect;
    }

    public static boolean isConnectNetwork(Context context) {
        boolean flag = false;

        // Any exception, including one from a null context, is swallowed and reported as not
        // connected. The active network must also report isConnected.
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                flag = true;
            }
        } catch (Exception e) {
        }

        return flag;
    }
}
