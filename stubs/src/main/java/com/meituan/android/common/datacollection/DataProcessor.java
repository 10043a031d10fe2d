// Stand-in for the MTGuard device-data collector: collects plain device facts; there is no anti-fraud server, so a report is only kept as the last one.
package com.meituan.android.common.datacollection;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

public class DataProcessor {
    private static volatile byte[] sLastReport;

    public static byte[] collectData(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("os", Build.VERSION.RELEASE);
        json.put("sdk", Build.VERSION.SDK_INT);
        if (context != null) json.put("pkg", context.getPackageName());
        return json.toString().getBytes("UTF-8");
    }

    public static void reportData(Context context, byte[] data) {
        sLastReport = data;
    }

    public static byte[] lastReport() {
        return sLastReport;
    }
}
