/*
 * Singleton log-upload strategy that sends the log folder only when the current log file exists,
 * has content, and is over 1024 bytes or the caller forces it. The upload runs as a LogReportTask
 * on scheduler queue 22, and lastReportTime records when it was queued. release clears the
 * singleton so the next getInstance builds a fresh one.
 */
package com.sankuai.xm.monitor.elephant;

import android.text.TextUtils;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;

public class WifiReportStrategy extends ReportStrategy {

    private static final long MAX_LOG_FILE_SIZE = 1024L;
    private static volatile WifiReportStrategy mInstance = null;

    private WifiReportStrategy() {
        initTimerAndTask();
    }

    public static WifiReportStrategy getInstance() {
        if (mInstance == null) {
            synchronized (WifiReportStrategy.class) {
                if (mInstance == null) {
                    mInstance = new WifiReportStrategy();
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
    public void report(boolean force) {
        if (TextUtils.isEmpty(mLogFilePath)) {
            return;
        }
        File file = new File(mLogFilePath);
        if (!file.exists()||0 == file.length()) {
            return;
        }
        long size = file.length();
        MLog.i(this, "WifiReportStrategy.report,length=" + size + ", force = " + force);
        // Example: a 500-byte log file is sent only when force is true.
        if (size > MAX_LOG_FILE_SIZE || force) {
            try {
                LogReportTask task = new LogReportTask(mLogFolderPath, ElephantMonitorService.getInstance().getEnvInfo());
                ThreadPoolScheduler.getInstance().runOnQueueThread(22, task);
                lastReportTime = System.currentTimeMillis();
            } catch (LogReportException e) {
                e.printStackTrace();
            }
        }
    }
}
