/*
 * Reporting strategy for mobile networks, kept as a lazily created singleton that release clears
 * so the next getInstance builds a new one. It uploads only on explicit request: report does
 * nothing unless reportWithoutStrategy is true and the current log file at mLogFilePath exists and
 * is non-empty. It then queues a LogReportTask over the whole log folder and records the time.
 */
package com.sankuai.xm.monitor.elephant;

import android.text.TextUtils;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;

/**
 * 移动网络策略
 */

public class MobileReportStrategy extends ReportStrategy {
    private static volatile MobileReportStrategy mInstance = null;

    public MobileReportStrategy() {
        initTimerAndTask();
    }

    public static MobileReportStrategy getInstance() {
        // Double-checked locking on the volatile field keeps getInstance from building two
        // instances under concurrent first calls.
        if (mInstance == null) {
            synchronized (MobileReportStrategy.class){
                if (mInstance == null) {
                    mInstance = new MobileReportStrategy();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void release() {
        super.release();
        mInstance = null;
    }

    @Override
    public void report(boolean reportWithoutStrategy) {
        if (TextUtils.isEmpty(mLogFilePath) || !reportWithoutStrategy) {
            return;
        } else {
            File file = new File(mLogFilePath);
            if (!file.exists() || file.length() == 0) {
                return;
            }
            long length = file.length();
            MLog.i(this, "MobileReportStrategy.report,length=" + length);
            try {
                LogReportTask reportTask = new LogReportTask(mLogFolderPath, ElephantMonitorService.getInstance().getEnvInfo());
                // A LogReportException raised in this block skips the timestamp update, so
                // lastReportTime only moves after the task is queued.
                ThreadPoolScheduler.getInstance().runOnQueueThread(22, reportTask);
                lastReportTime = System.currentTimeMillis();
            } catch (LogReportException e) {
                e.printStackTrace();
            }
        }
    }
}
