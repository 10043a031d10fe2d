/*
 * Process-wide singleton that starts ANR monitoring on a ThreadManager task and can tear it down.
 * getInstance uses double-checked locking on a volatile field.
 */
package com.meituan.metrics.anr;

import android.content.Context;

import com.meituan.metrics.util.LogUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

public class AnrStatisticsManager {

    /**
     * Set to true only after the posted task has run init and start.
     */
    private volatile boolean isStarted;
    private volatile static AnrStatisticsManager mInstance = null;
    private AnrStatistics anrStatistics = new AnrStatistics();

    public static AnrStatisticsManager getInstance() {
        if (mInstance == null) {
            synchronized (AnrStatisticsManager.class) {
                if (mInstance == null) {
                    mInstance = new AnrStatisticsManager();
                }
            }
        }
        return mInstance;
    }

    private AnrStatisticsManager() {
    }

    public void start(final Context context) {
        if (!isStarted) {
            LogUtil.d("AnrStatisticsManager start");
            ThreadManager.getInstance().post(new Task() {
                @Override
                public void schedule() {
                    if (anrStatistics != null) {
                        anrStatistics.init(context);
                        anrStatistics.start();
                        isStarted = true;
                    }
                }
            });
        }
    }

    /**
     * Clears the singleton as well, so the next getInstance builds a new manager with a fresh
     * AnrStatistics.
     */
    public void release() {
        if (anrStatistics != null) {
            anrStatistics.stop();
        }
        mInstance = null;
        isStarted = false;
    }
}
