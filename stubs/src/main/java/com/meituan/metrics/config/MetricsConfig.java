// Stand-in for the metrics SDK's app config: what the app tells the SDK (name, token, ids, crash strategy).
package com.meituan.metrics.config;

import com.meituan.snare.Strategy;

public abstract class MetricsConfig {

    public abstract String getAppName();

    public abstract String getToken();

    public String getUuid() {
        return null;
    }

    public Strategy getReportStrategy() {
        return null;
    }

    public String getApkHash() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    public long getCityId() {
        return -1;
    }

    /** crash rows kept in the cache table */
    public int getMaxCrashCount() {
        return 50;
    }

    /** extra text sent with an ANR */
    public String getAnrOption() {
        return "";
    }
}
