/*
 * Answers a web page's request for WiFi details. exec first checks that WiFi is on. It then builds
 * one JSON object from the current connection and the last scan results, and sends it back through
 * jsCallback. If a check fails it sends an error message instead. stripQuotes removes the double
 * quotes that WifiInfo.getSSID can wrap around a network name.
 */
package com.dianping.base.web.js;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Answers the WiFi the device is on ({ssid, bssid, level}) and the networks around it
 * ("wifiList"); fails when WiFi is off.
 */
public class GetWifiInfoJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        WifiManager wifiManager = (WifiManager) jsHost().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager and disabled WiFi both end in ERR_WIFI_DISABLED, with no result sent.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            jsCallbackErrorMsg("ERR_WIFI_DISABLED");
            return;
        }
        JSONObject result = new JSONObject();
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            // With no connection info the result holds only wifiList.
            if (info != null) {
                result.put("ssid", stripQuotes(info.getSSID()));
                result.put("bssid", info.getBSSID());
                result.put("level", info.getRssi());
            }
            JSONArray wifiList = new JSONArray();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // When scan results are null, the list stays empty but is still sent.
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    JSONObject item = new JSONObject();
                    item.put("ssid", scanResult.SSID);
                    item.put("bssid", scanResult.BSSID);
                    item.put("level", scanResult.level);
                    wifiList.put(item);
                }
            }
            result.put("wifiList", wifiList);
        } catch (JSONException e) {
        } catch (SecurityException e) {
            // A missing permission ends in ERR_NO_PERMISSION with no result. A JSONException is
            // not reported, and whatever was put before it is still sent below.
            jsCallbackErrorMsg("ERR_NO_PERMISSION");
            return;
        }
        jsCallback(result);
    }

    private static String stripQuotes(String ssid) {
        // For example, "Home" in quotes becomes Home. A lone quote mark (length 1) or an unquoted
        // name is returned unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
