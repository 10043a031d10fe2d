/*
 * A process-wide singleton that runs submitted tasks one at a time, in submission order, on one
 * background thread created with the instance.
 */
package com.meituan.android.common.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsHandler {

    private static final StatisticsHandler INSTANCE = new StatisticsHandler();

    private final ExecutorService mThreadExecutor;

    private StatisticsHandler() {
        mThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static StatisticsHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void commit(final Runnable r) {
        if (mThreadExecutor != null) {
            mThreadExecutor.execute(r);
        }
    }

}
