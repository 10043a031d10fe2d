// Stand-in for the vendor network helper: the wifi manager and MAC address of the running app.
package com.dianping.util.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.dianping.app.DPApplication;

public class NetworkUtils {

    public static WifiManager wifiManager() {
        return (WifiManager) DPApplication.instance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The wifi MAC address, or "" when it cannot be read.
     */
    public static String mac() {
        try {
            String mac = wifiManager().getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
