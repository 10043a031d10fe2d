// Stand-in for the metrics SDK's environment: the values sent with each crash and ANR, taken from the app's MetricsConfig.
package com.meituan.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.meituan.metrics.config.MetricsConfig;
import com.sankuai.common.utils.NetWorkUtils;

import org.json.JSONObject;

public class Environment {
    public final String osVersion = Build.VERSION.RELEASE;
    private final Context context;
    private final MetricsConfig config;
    private String appVersion;

    public Environment(Context context, MetricsConfig config) {
        this.context = context;
        this.config = config;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception ignored) {
        }
    }

    public String getToken() {
        return config.getToken();
    }

    public String getAppName() {
        return config.getAppName();
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUuid() {
        return config.getUuid();
    }

    public String getApkHash() {
        return config.getApkHash();
    }

    public String getCh() {
        return config.getChannel();
    }

    public long getCityId() {
        return config.getCityId();
    }

    public String getUserId() {
        return config.getUserId();
    }

    public String getNet() {
        return String.valueOf(NetWorkUtils.getNetworkType(context));
    }

    /**
     * A new object each time, so callers may add to it.
     */
    public JSONObject getExtra() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("appName", config.getAppName());
            json.putOpt("userId", config.getUserId());
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
        } catch (Exception ignored) {
        }
        return json;
    }
}
