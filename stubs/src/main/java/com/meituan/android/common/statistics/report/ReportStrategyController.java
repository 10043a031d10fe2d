// Stand-in for the statistics SDK's report strategy: counts the events written and keeps the count across restarts.
package com.meituan.android.common.statistics.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicLong;

public class ReportStrategyController {
    private static final String SP_NAME = "statistics_report_strategy";
    private static final String KEY_COUNTER = "event_counter";
    private static final AtomicLong sCounter = new AtomicLong(-1);

    public static void increaseCounter(Context context) {
        load(context);
        sCounter.incrementAndGet();
    }

    public static long getCounter(Context context) {
        load(context);
        return sCounter.get();
    }

    /**
     * Writes the counter to preferences; safe to call off the main thread.
     */
    public static void saveCounterToCache(Context context) {
        if (context == null) return;
        load(context);
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_COUNTER, sCounter.get()).apply();
    }

    private static void load(Context context) {
        if (context != null && sCounter.get() < 0) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sCounter.compareAndSet(-1, sp.getLong(KEY_COUNTER, 0));
        }
    }
}
