package com.meituan.android.common.kitefly;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loss ratio of the pipeline, when the Horn config asks for it (ISNEED): records that happened,
 * records reported, and the ratio of the two, kept in preferences.
 */
class LostRatioStatistics {
    static volatile boolean ISNEED = false;
    private static final String SP = "kitefly_lost_ratio";

    static synchronized void happenLogic(Context context) {
        if (!ISNEED || context == null) return;
        SharedPreferences sp = prefs(context);
        sp.edit().putLong("happen", sp.getLong("happen", 0) + 1).apply();
    }

    /**
     * Counts the records in a payload as reported (each carries a "tag").
     */
    static synchronized void reportLogic(Context context, String content) {
        if (!ISNEED || context == null || content == null) return;
        int count = 0;
        int index = 0;
        while ((index = content.indexOf("\"tag\"", index)) >= 0) {
            count++;
            index += 5;
        }
        SharedPreferences sp = prefs(context);
        sp.edit().putLong("report", sp.getLong("report", 0) + count).apply();
    }

    static void calculateRatio(Context context) {
        if (!ISNEED || context == null) return;
        SharedPreferences sp = prefs(context);
        long happen = sp.getLong("happen", 0);
        long report = sp.getLong("report", 0);
        float ratio = happen <= 0 ? 0f : Math.max(0f, 1f - (float) report / happen);
        sp.edit().putFloat("ratio", ratio).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE);
    }
}
