/*
 * Static accessors for device identity: the dpid from DpIdManager, imei and uuid from Environment,
 * and model and brand from Build. cxInfo packs the business name with the uuid, Android id, imei,
 * brand, model and OS release into a JSON object and returns its text Base64 encoded.
 */
package com.dianping.util;

import android.os.Build;
import android.util.Base64;

import com.dianping.app.DPApplication;
import com.dianping.app.DpIdManager;
import com.dianping.app.Environment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device ids and traits sent with requests, cookies and reports.
 */
public class DeviceUtils {

    public static String dpid() {
        return DpIdManager.getInstance().getDpid();
    }

    public static String imei() {
        return Environment.imei();
    }

    public static String uuid() {
        return Environment.uuid();
    }

    /**
     * e.g. "Pixel 3 google".
     */
    public static String modelAndBrand() {
        return Build.MODEL + " " + Build.BRAND;
    }

    /**
     * The device fingerprint for a business: its ids and traits as JSON, Base64 encoded.
     */
    public static String cxInfo(String business) {
        JSONObject info = new JSONObject();
        try {
            info.put("business", business);
            info.put("uuid", Environment.uuid());
            info.put("androidId", Environment.getAndroidId(DPApplication.instance()));
            info.put("imei", Environment.imei());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            // A failed put is logged and the fields put so far are still encoded.
            Log.w("DeviceUtils", "fingerprint", e);
        }
        // NO_WRAP keeps the result on one line with no trailing newline; getBytes uses the
        // platform's default charset.
        return Base64.encodeToString(info.toString().getBytes(), Base64.NO_WRAP);
    }
}
