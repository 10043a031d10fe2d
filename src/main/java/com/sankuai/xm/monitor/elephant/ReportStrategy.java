/*
 * Base class for timed log reporting: subclasses implement report, and a Timer task calls
 * report(true) when no report time is recorded or the last one is older than REPORT_INTERVAL.
 * initTimerAndTask schedules that task after REPORT_DELAY and then once per interval. The two path
 * setters only store the log file and folder paths.
 */
package com.sankuai.xm.monitor.elephant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 上报策略
 * <p/>
 * <p>日志上报策略类，指定上报的策略，即定时上报日志数据。
 * <p/>
 * 定时上报任务执行时，会先检测上次上报的时间，
 * 如果从未上报或间隔大于{@link #REPORT_INTERVAL}，则调用{@link #report(boolean)}上报
 */
public abstract class ReportStrategy {

    //上报时间间隔
    protected long REPORT_INTERVAL = 60 * 60 * 1000;

    //第一次延迟上报时间
    protected long REPORT_DELAY = 30 * 1000;

    //上报数据文件的路径
    protected String mLogFilePath = null;

    //日志文件所在的文件夹
    protected String mLogFolderPath = null;

    /**
     * Zero means no report yet, which makes the next timer run report.
     */
    protected long lastReportTime;

    protected ReportLogTask mRTask;

    private final class ReportLogTask extends TimerTask {
        @Override
        public void run() {
            synchronized (ReportStrategy.this) {
                // Example: with lastReportTime 61 minutes ago the run reports; at 59 minutes it
                // skips until the next run.
                if (lastReportTime == 0
                        || (System.currentTimeMillis() - lastReportTime) > REPORT_INTERVAL) {
                    report(true);
                }
            }
        }
    }

    protected Timer mReportTimer;

    /**
     * 释放资源
     */
    public void release() {
        // The task and the timer are cancelled; purge just drops cancelled tasks from the queue.
        if (null != mRTask) {
            mRTask.cancel();
        }
        mRTask = null;
        if (null != mReportTimer) {
            mReportTimer.purge();
            mReportTimer.cancel();
        }
        mReportTimer = null;
    }

    void initReportInfo(String logPath, String logFolderPath) {
        mLogFilePath = logPath;
        mLogFolderPath = logFolderPath;
    }

    void reSetReportInfo(String logPath, String logFolderPath) {
        mLogFilePath = logPath;
        mLogFolderPath = logFolderPath;
    }

    void initTimerAndTask() {
        try {

            // Creates a new timer on every call, but schedules a task only while mRTask is null:
            // first run after 30 s, then one run every hour. If the timer cannot be created,
            // periodic reporting is skipped.
            mReportTimer = new Timer("DXSDK_LOG_REPORT");
            if (null == mRTask) {
                mRTask = new ReportLogTask();
                mReportTimer.schedule(mRTask, REPORT_DELAY, REPORT_INTERVAL);
            }
        } catch (OutOfMemoryError error) {
            // 无法创建定时器时放弃定时上报
        }
    }

    /**
     * 执行上报数据
     *
     * @param isAutoRep 是否由定时上报任务触发
     */
    public abstract void report(boolean isAutoRep);
}
