/*
 * Process-wide holder that starts a CrashStatistics, forwards crash logs to it and tears it down.
 * Both storeCrash overloads return early until start has run. release unregisters the handler and
 * drops the singleton, so the next getInstance creates a fresh, unstarted manager. Throwables are
 * turned into stack-trace text and reported at once.
 */
package com.meituan.metrics.crash;

import android.content.Context;

import com.meituan.metrics.Metrics;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashStatisticsManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile CrashStatisticsManager mInstance = null;

    private boolean mInit = false;
    private CrashStatistics crashStatistics;

    public static CrashStatisticsManager getInstance() {
        if (mInstance == null) {
            synchronized (CrashStatisticsManager.class) {
                if (mInstance == null) {
                    mInstance = new CrashStatisticsManager();
                }
            }
        }
        return mInstance;
    }

    private CrashStatisticsManager() {
    }

    public void start(Context context) {
        mInit = true;
        crashStatistics = new CrashStatistics(context);
        crashStatistics.start();
    }

    public void release() {
        if (crashStatistics != null) {
            crashStatistics.stop();
        }
        mInit = false;
        // A caller still holding the old manager sees mInit false, so its storeCrash calls are
        // ignored.
        mInstance = null;
    }

    public void storeCrash(Throwable e, int errorId, String currentActivity, boolean saveDirectly) {
        if (!mInit || crashStatistics == null || e == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // isFromTin is true, so Throwable crashes are reported immediately instead of being
        // cached.
        crashStatistics.storeCrash(sw.toString(), Metrics.getEnvironment(), currentActivity, saveDirectly, true);
    }

    public void storeCrash(String log, int errorId, String currentActivity, boolean saveDirectly, boolean isReportedToTin) {
        if (!mInit || crashStatistics == null) {
            return;
        }
        // isReportedToTin picks an immediate report when true and the database cache when false.
        crashStatistics.storeCrash(log, Metrics.getEnvironment(), currentActivity, saveDirectly, isReportedToTin);
    }
}
