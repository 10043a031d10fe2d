/*
 * Reports the connected Wi-Fi network, nearby scanned networks, device location and shop account
 * to a merchant endpoint with a POST. The public entry points check for a Wi-Fi connection and
 * then call uploadWifiInfo. That method builds alternating key/value parameters and runs the
 * request through the activity's API service. One shared handler and one static request field tie
 * the calls together: a new upload aborts any request still pending, and the finish and failure
 * callbacks clear the field.
 */
package com.dianping.utils;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.Location;
import com.dianping.util.Log;
import com.dianping.util.network.NetworkUtils;
import com.dianping.util.network.WifiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiInfoUploadUtils implements MApiRequestHandler {
    private static final String POI_UPLOAD_WIFI_URL = "https://api.merchant.example/merchant/poiwifi/addpoiwifi.mp";
    public static final String TAG = "Merchant_WifiInfoUploadUtils";
    /**
     * Shared callback target for every upload; the same object is passed to both exec and abort.
     */
    private static WifiInfoUploadUtils requestHandler = new WifiInfoUploadUtils();
    /**
     * The pending upload request. It is null before any upload and after one finishes or fails.
     */
    private static MApiRequest poiUploadWifiReq;

    public static void checkAndUploadWifiInfo(MerchantActivity context) {
        if (WifiUtil.isWifiConnected(context)) {
            // With an empty string, uploadWifiInfo adds no extrainfo pair.
            uploadWifiInfo(context, "");
        }
    }

    public static void checkAndUploadWifiInfo(MerchantActivity context, String extraInfos) {
        if (WifiUtil.isWifiConnected(context)) {
            uploadWifiInfo(context, extraInfos);
        }
    }

    public static void uploadWifiInfo(MerchantActivity activity, String extraInfos) {
        // Only one upload is kept active: a pending one is aborted before the new one is built.
        if (poiUploadWifiReq != null) {
            activity.mapiService().abort(poiUploadWifiReq, requestHandler, true);
        }

        WifiModel wifiModel = WifiUtil.curWifi();
        // curWifi returns null only when reading connection info throws, and in that case nothing
        // is sent.
        if (wifiModel != null) {

            DPObject loc = activity.locationService().location();
            // A flat list of alternating names and values, later turned into the String array that
            // mapiPost takes.
            ArrayList<String> params = new ArrayList<String>();
            params.add("ssid");
            params.add(stripHeadAndTailQuotations(wifiModel.getSsid()));
            params.add("mac");

            String macAddress = wifiModel.getBssid();
            if (macAddress == null) {
                macAddress = "";
            }
            params.add(macAddress);
            if (loc != null) {
                params.add("lat");
                params.add(Location.FMT.format(loc.getDouble("Lat")));
                params.add("lng");
                params.add(Location.FMT.format(loc.getDouble("Lng")));
            } else {
                params.add("lat");
                params.add("0");
                params.add("lng");
                params.add("0");
            }

            params.add("srctype");
            params.add("3");
            params.add("shopaccountid");
            params.add(Integer.toString(activity.accountService().shopAccountId()));
            params.add("shopid");
            params.add(Integer.toString(activity.accountService().shopId()));

            params.add("weight");
            params.add(Integer.toString(wifiModel.getLevel()));

            JSONArray jsonArray = nearWifiToJsonArray();
            params.add("nearwifis");
            // An empty scan result is sent as an empty string rather than "[]".
            params.add(jsonArray.length() == 0 ? "" : jsonArray.toString());

            if (!TextUtils.isEmpty(extraInfos)) {
                params.add("extrainfo");
                params.add(extraInfos);
            }

            poiUploadWifiReq = BasicMApiRequest.mapiPost(
                    POI_UPLOAD_WIFI_URL,
                    params.toArray(new String[params.size()]));
            activity.mapiService().exec(poiUploadWifiReq, requestHandler);
        }
    }


    private static JSONArray nearWifiToJsonArray() {
        JSONArray array = new JSONArray();
        List<ScanResult> scanResultList;
        try {
            // Any exception from the scan yields an empty array.
            scanResultList = NetworkUtils.wifiManager().getScanResults();
        } catch (Exception e) {
            return array;
        }

        if (scanResultList != null && !scanResultList.isEmpty()) {
            JSONObject jsonObj;
            try {
                for (ScanResult scanResult : scanResultList) {
                    jsonObj = new JSONObject();
                    jsonObj.put("ssID", scanResult.SSID);
                    jsonObj.put("mac", scanResult.BSSID);
                    jsonObj.put("weight", scanResult.level);
                    array.put(jsonObj);
                }
            } catch (JSONException e) {
                Log.w(TAG, "nearWifiInfoToJsonArray fail", e);
            }
        }

        return array;
    }

    private static String stripHeadAndTailQuotations(String inp) {
        if (inp != null && inp.length() != 0) {
            // Removes one pair of surrounding double quotes, so "Office" in quotes becomes Office.
            // A string that is only two quotes (length 2) is returned unchanged.
            return inp.startsWith("\"") && inp.endsWith("\"") && inp.length() > 2
                    ? inp.substring(1, inp.length() - 1)
                    : inp;
        } else {
            return "";
        }
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestProgress(MApiRequest req, int received, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // Clearing the field leaves the next upload nothing to abort; the failure path does the
        // same.
        poiUploadWifiReq = null;
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        poiUploadWifiReq = null;
    }
}
