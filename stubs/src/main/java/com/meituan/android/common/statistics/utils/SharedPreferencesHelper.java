// Stand-in for the statistics SDK's preferences: the time of the last quick-report config fetch.
package com.meituan.android.common.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static volatile SharedPreferencesHelper sInstance;
    private final SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("statistics_sp", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SharedPreferencesHelper.class) {
                if (sInstance == null) sInstance = new SharedPreferencesHelper(context);
            }
        }
        return sInstance;
    }

    public void saveQuickReportConfigTime() {
        sp.edit().putLong("quick_report_config_time", System.currentTimeMillis()).apply();
    }

    public long getQuickReportConfigTime() {
        return sp.getLong("quick_report_config_time", 0L);
    }
}
