// Stand-in for the OneId SDK's error log: writes to logcat.
package com.meituan.android.common.unionid.oneid.monitor;

import android.util.Log;

import org.json.JSONObject;

public class LogMonitor {

    public static void watch(String type, String code, JSONObject detail) {
        Log.w("oneid", type + " " + code + " " + (detail == null ? "" : detail.toString()));
    }
}
