/*
 * Keeps statistics settings: a retry count and a per-report maximum held in memory, and an on/off
 * switch persisted in the "configStore" preferences. obtain sends the app name, platform and
 * library version to NetworkController. It saves the switch off when the response text contains
 * the app's version name, and on for any other non-empty response. saveSwitch stamps each write
 * with the current time, which isNeedRefreshSwitch compares against a one-hour window, and
 * isSwitchOn reads the same key.
 */
package com.meituan.android.common.statistics.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The configuration is not obtained for now; start() does nothing.
 */

@Deprecated
public class Config {

    private Context mContext;

    private AtomicBoolean mIsRunning;

    private int mTryCountIfFail;

    private int mReportMaxCount;

    public Config(Context context) {
        mContext = context;
        mIsRunning = new AtomicBoolean(false);
        // Defaults apply until the setters run: three tries after a failure and up to 50 per
        // report.
        mTryCountIfFail = 3;
        mReportMaxCount = 50;
    }

    public void start() {
    }

    public boolean isSwitchOn() {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        // With nothing saved yet, the switch reads as on.
        return sp.getBoolean("switch", true);
    }

    public void setTryCount(int tryCount) {
        mTryCountIfFail = tryCount;
    }

    public int getTryCount() {
        return mTryCountIfFail;
    }

    public void setReportCount(int count) {
        mReportMaxCount = count;
    }

    public int getReportCount() {
        return mReportMaxCount;
    }

    private void obtain() {
        Map<String, String> options = new HashMap<>();
        options.put("appname", AppUtil.getApplicationName(mContext));
        options.put("platform", "android");
        options.put("version", "4.14.2");
        String configInfo = null;
        try {
            configInfo = NetworkController.obtainConfig(options);
        } catch (Exception e) {
            LogUtil.e("statistics", "Reporter - obtain: " + e.getMessage(), e);
        }

        // If obtainConfig threw, configInfo is still null, so isEmpty skips the write and the last
        // saved switch and timestamp stay as they were.
        try {
            if (!TextUtils.isEmpty(configInfo)) {
                // the switch is turned off when the response mentions this app's version
                if (configInfo.contains(AppUtil.getVersionName(mContext))) {
                    saveSwitch(false);
                    return;
                }
                saveSwitch(true);
            }
        } catch (Exception e) {
            LogUtil.e("statistics", "Config - obtain: " + e.getMessage(), e);
        }

    }

    private void saveSwitch(boolean on) {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("switch", on);
        // The timestamp is written together with the switch so that its age can be checked later.
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();
    }

    private boolean isNeedRefreshSwitch() {
        SharedPreferences sp = mContext.getSharedPreferences("configStore", Context.MODE_PRIVATE);
        long time = sp.getLong("time", 0L);
        // refresh once an hour
        return System.currentTimeMillis() - time >= 3600000L;
    }

    public Context getContext() {
        return mContext.getApplicationContext();
    }

    public class ConfigResult {
        @SerializedName("switch")
        public String switchOff;
    }
}
