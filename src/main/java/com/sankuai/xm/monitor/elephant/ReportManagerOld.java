/*
 * Buffers monitoring events in memory and appends them to a per-uid "_curr" text file. Once that
 * file grows past FILE_MAX_LEN, or a move is forced, it is moved into the main log file and a
 * ReportStrategy is asked to report. logEvent adds to mBuffer and starts a repeating timer task
 * that snapshots and appends the buffer. Reaching MAX_CAPACITY instead hands a copy of the buffer
 * to queue thread 22 for an immediate append. Most public methods and both background tasks
 * synchronize on this object, which guards mBuffer and the file paths.
 */
package com.sankuai.xm.monitor.elephant;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.elephant.db.ReportEvent;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志管理器
 * <p/>
 * 暂存埋点数据，并定时持久化，定时器为<code>DXSDK_LOG_SAVE</code>，
 * 如果长度大于等于{@link #MAX_CAPACITY}，则持久化，
 * 如果距上次写日志的时间超过50秒，则取消定时保存任务
 * <p/>
 * 持久化的日志文件有两个，
 * 一个为{系统版本}_{sdk版本}_{app版本}_{uid}.txt，
 * 另一个为{系统版本}_{sdk版本}_{app版本}_{uid}_curr.txt，埋点先写入此临时文件，
 * 超过{@link #FILE_MAX_LEN}或需要移动时，移入前一个文件并上报
 */
public class ReportManagerOld {

    /**
     * Size in bytes above which the curr file is moved and reported after a save: a 1025-byte file
     * triggers it, a 1024-byte file does not.
     */
    private static final long FILE_MAX_LEN = 1024;

    /**
     * Buffer size at which logEvent saves at once instead of waiting for the timer.
     */
    private static final int MAX_CAPACITY = 30;
    private Context mContext;
    private List<ReportEvent> mBuffer;

    private String mLogFilePath;
    private String mCurrLogFilePath;
    private String mLogFolderPath;

    private Timer mTimer;
    private ReportLogSaveTask mTask;
    /**
     * The first timer run comes 20 s after the task is scheduled, then one run every 10 s until
     * the task stops itself.
     */
    private static final long REPORT_SAVE_DELAY = 20 * 1000;
    private static final long REPORT_SAVE_INTERVAL = 10 * 1000;

    /**
     * Set only at the end of initLogFileCache. While it is false, save, setNewCurrLogFilePath and
     * reportLogToServer throw error code 1.
     */
    private AtomicBoolean mIsInitFileCache = new AtomicBoolean(false);

    /**
     * When true, setLogFilePath and startSaveTask return without doing anything.
     */
    private boolean mMonitorClosed = false; // 监控是否关闭

    /**
     * Time of the latest logEvent, compared by the save task against its 50 s idle limit.
     */
    private long mLastLogTime;

    private ReportStrategy mReportStrategy;

    private ElephantEnvInfo mEnvInfo;

    /**
     * Takes a snapshot of mBuffer when created and clears mBuffer. run() writes this snapshot and
     * then any events added to mBuffer since. Saved lists are emptied, so later runs write only
     * newly logged events and check the idle time.
     */
    private class ReportLogSaveTask extends TimerTask {

        /**
         * The snapshot is taken inside logEvent while the instance lock is held. save clears it on
         * success, so it is written once; if writing fails, it is kept and retried on the next
         * run.
         */
        private List<ReportEvent> logBuffer;

        public ReportLogSaveTask() {
            if (mBuffer != null) {
                logBuffer = new ArrayList<>(mBuffer);
                mBuffer.clear();
            }
        }

        @Override
        public void run() {
            // Takes the same lock as logEvent, so mBuffer does not change while it is being
            // written.
            synchronized (ReportManagerOld.this) {
                try {
                    save(logBuffer);
                    save(mBuffer);
                    // With a 10 s period, the first run more than 50 s after the last event
                    // cancels the task. The next logEvent then schedules a new task with a new
                    // snapshot.
                    if (System.currentTimeMillis() - mLastLogTime > 50000L) {
                        stopSaveTask();
                    }
                } catch (LogReportException e) {
                    // If writing the snapshot fails, mBuffer is not written on this run, and both
                    // lists stay for the next run.
                    MLog.e(ReportManagerOld.this, "LogReportService.ReportLogSaveTask.run, ex = " + e.toString());
                }
            }
        }
    }

    public ReportManagerOld(Context ctx, ElephantEnvInfo envInfo) {
        mTimer = new Timer("DXSDK_LOG_SAVE");
        mBuffer = new ArrayList<>();
        mContext = ctx;
        mEnvInfo = envInfo;
        initLogFileCache();
    }

    /**
     * 创建出所需要的目录和日志文件，并启动上报策略
     */
    private void initLogFileCache() {

        String dirPath;
        // Falls back to a path built from the package name when the app files directory is
        // unavailable.
        if (mContext.getFilesDir() == null) {
            dirPath = "/data/data/" + mContext.getPackageName();
        } else {
            dirPath = mContext.getFilesDir().getPath();
        }
        // The folder path must be set before setLogFilePath is called, because that method returns
        // early while the folder path is empty.
        mLogFolderPath = dirPath + File.separator + "log";
        setLogFilePath();

        File mFolder = new File(mLogFolderPath);
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        File mFile = new File(mLogFilePath);
        if (!mFile.exists()) {
            // Creation failures are only printed and do not stop initialisation.
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File mCurrLogFile = new File(mCurrLogFilePath);
        if (!mCurrLogFile.exists()) {
            try {
                mCurrLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The flag is set last, so save and reporting proceed only after the files and strategy
        // are in place.
        startReportTask();
        mIsInitFileCache.set(true);

        MLog.i(this, "LogReport.initLogFileCache, currFile = " + mCurrLogFilePath);

    }

    public void setLogFilePath(){
        if (mEnvInfo == null || mMonitorClosed || TextUtils.isEmpty(mLogFolderPath)) {
            return;
        }
        String appVersion;
        if (TextUtils.isEmpty(mEnvInfo.appVersion)) {
            appVersion = "_1.0";
        } else {
            appVersion = "_" + mEnvInfo.appVersion;
        }
        // Example: Android release "10", sdkVersion "3", an empty appVersion and uid 42 give
        // 10_3_1.0_42.txt and 10_3_1.0_42_curr.txt in the log folder.
        mLogFilePath = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_" + mEnvInfo.sdkVersion + appVersion + "_" + mEnvInfo.uid + ".txt";
        mCurrLogFilePath = mLogFolderPath + File.separator + Build.VERSION.RELEASE + "_" + mEnvInfo.sdkVersion + appVersion + "_" + mEnvInfo.uid + "_curr" + ".txt";

        // On later calls, such as a uid change, the strategy is pointed at the new log file.
        // During the first call from initLogFileCache, the strategy is still null.
        if (mReportStrategy != null) {
            mReportStrategy.reSetReportInfo(mLogFilePath, mLogFolderPath);
        }
    }

    private void startReportTask() {
        // The strategy is chosen once, from the network type at start-up; mReportStrategy is
        // assigned nowhere else in this class.
        if (mReportStrategy == null) {
            // 1 表示当前为 Wifi 网络
            if (NetMonitor.detectNetwork(mContext) == 1) {
                mReportStrategy = WifiReportStrategy.getInstance();
            } else {
                mReportStrategy = MobileReportStrategy.getInstance();
            }
            mReportStrategy.initReportInfo(mLogFilePath, mLogFolderPath);
        }
    }

    /**
     * 记录日志
     *
     * @param logEvent 日志消息
     */
    public synchronized void logEvent(ReportEvent logEvent) {

        // startSaveTask may move this event straight into a new task's snapshot and empty mBuffer.
        // The capacity check below therefore counts only events added while a task already exists.
        mBuffer.add(logEvent);
        MLog.i(this, "logEvent mBuffer size=" + mBuffer.size());
        startSaveTask();
        mLastLogTime = System.currentTimeMillis();

        // Example: while a task is running, the 30th buffered event triggers an immediate save on
        // the queue thread.
        if (mBuffer.size() >= MAX_CAPACITY) {
            saveToFile(false);
        }
    }

    /**
     * 记录实时日志
     *
     * @param logEvent 实时日志数据
     */
    public synchronized void logRealTimeEvent(final ReportEvent logEvent) {
        // Handed to queue thread 22, the same queue id that saveToFile uses, without passing
        // through mBuffer.
        ThreadPoolScheduler.getInstance().runOnQueueThread(22, new RealTimeReportTask(logEvent));
    }

    /**
     * 记录异常日志
     *
     * @param logEvent 异常日志数据
     */
    public synchronized void logErrorEvent(final ReportEvent logEvent) {
        ThreadPoolScheduler.getInstance().runOnQueueThread(22, new ErrorReportTask(logEvent));
    }

    /**
     * 启动定时保存任务
     */
    private void startSaveTask() {
        if (!mMonitorClosed) {
            // Only one save task is scheduled at a time, and a timer cancelled by release is
            // recreated here.
            if (null == mTask) {
                if (null == mTimer) {
                    mTimer = new Timer("DXSDK_LOG_SAVE");
                }
                mTask = new ReportLogSaveTask();
                mTimer.schedule(mTask, REPORT_SAVE_DELAY, REPORT_SAVE_INTERVAL);
            }
        }
    }

    /**
     * 停止定时保存任务
     */
    private void stopSaveTask() {
        if (null != mTask) {
            mTask.cancel();
        }
        // Clearing mTask lets the next startSaveTask schedule a new task. purge removes cancelled
        // tasks while the timer stays usable.
        mTask = null;
        if (null != mTimer) {
            mTimer.purge();
        }
    }

    /**
     * 释放资源
     */
    public synchronized void release(boolean isLogout) {
        // On logout, buffered events are dropped rather than written. Otherwise they are handed to
        // the queue thread, which writes them after this method returns.
        if (null != mBuffer && !mBuffer.isEmpty() && !isLogout) {
            saveToFile(false);
        }
        stopSaveTask();
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        // Releases the strategy instance obtained in startReportTask.
        mReportStrategy.release();
    }

    /**
     * 清空缓存的数据
     */
    public synchronized void clearLogCache() {
        // Only unsaved events are dropped; a snapshot already held by the save task is still
        // written.
        mBuffer.clear();
    }

    /**
     * save list of report event to file
     *
     * @param logMap
     * @throws LogReportException
     */
    private void save(List<ReportEvent> logMap) throws LogReportException {

        // Fails with code 1 until initLogFileCache has finished; a null or empty list is a no-op.
        if (!mIsInitFileCache.get()) {
            throw new LogReportException(1, "initLogFileCache() is not executed");
        }
        if (null == logMap || logMap.isEmpty()) {
            return;
        }
        MLog.i(this, "LogReport.save.mBuffer.size = " + logMap.size());
        try {
            // Appends each non-null event's toString and a newline to the curr file, which is
            // opened in append mode. The list is emptied only after a successful write, and any
            // failure becomes error code 2.
            FileWriter logFileWriter = new FileWriter(mCurrLogFilePath, true);
            for (ReportEvent reportEvent : logMap) {
                if (null != reportEvent) {
                    logFileWriter.append(reportEvent.toString());
                    logFileWriter.append('\n');
                }
            }
            logFileWriter.flush();
            logFileWriter.close();
            logMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
            throw new LogReportException(2, e.getMessage(), e);
        }
    }

    /**
     * 设置当前使用的文件
     */
    public synchronized void setNewCurrLogFilePath() throws LogReportException {
        if (!mIsInitFileCache.get()) {
            throw new LogReportException(1, "initLogFileCache() is not executed");
        }
        try {
            // Creates any files missing under the current paths, which setLogFilePath may just
            // have recomputed, then forces a move even if nothing is buffered.
            File mCurrLogFile = new File(mCurrLogFilePath);
            if (!mCurrLogFile.exists()) {
                mCurrLogFile.createNewFile();
            }
            File mFile = new File(mLogFilePath);
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
        } catch (IOException e) {
            throw new LogReportException(2, e.getMessage(), e);
        }

        MLog.i(this, "LogReport.setNewCurrLogFilePath,new connect!");
        saveToFile(true);
    }

    /**
     * 将缓存的日志写入文件
     *
     * @param doMove 是否要将临时文件移动到日志文件中
     */
    private void saveToFile(final boolean doMove) {
        // doMove forces the task to run even with an empty buffer. Otherwise nothing happens
        // unless events are buffered and the cache is initialised.
        if (doMove || (null != mBuffer && !mBuffer.isEmpty() && mIsInitFileCache.get())) {

            // The copy is taken and mBuffer cleared under the caller's lock, so events logged
            // afterwards go into the next save.
            final List<ReportEvent> logBuffer = new ArrayList<>();
            if (null != mBuffer && !mBuffer.isEmpty()) {
                logBuffer.addAll(mBuffer);
                mBuffer.clear();
            }
            ThreadPoolScheduler.getInstance().runOnQueueThread(22, new Runnable() {
                @Override
                public void run() {
                    // The write and size check run later on queue thread 22 under the instance
                    // lock, using whatever paths are current at that time.
                    synchronized (ReportManagerOld.this) {
                        try {
                            save(logBuffer);
                            long fileLength = 0;
                            File mFile = new File(mCurrLogFilePath);
                            MLog.d(ReportManagerOld.this, "LogReport.doMove=" + doMove + " " + mFile.length());
                            fileLength = mFile.length();
                            // Example: a curr file of 1500 bytes after the append is moved and
                            // reported; one of 800 bytes stays until it passes 1024 bytes or a
                            // move is forced.
                            if ((doMove) || fileLength > FILE_MAX_LEN) {
                                moveLogToLogFile();
                            }
                        } catch (LogReportException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 将临时文件移入日志文件并上报
     *
     * @throws LogReportException
     */
    private void moveLogToLogFile() throws LogReportException {
        MLog.i(this, "LogReport.moveLogToLogFile");
        // If the move reports failure, no report is made and the curr file is not deleted.
        boolean isSuccess = FileUtils.moveFile(mCurrLogFilePath, mLogFilePath, true);
        if (isSuccess) {
            reportLogToServer(false);
            // The curr file is deleted and recreated empty, so later saves start a new batch.
            FileUtils.deleteFile(mCurrLogFilePath);
            try {
                new File(mCurrLogFilePath).createNewFile();
            } catch (IOException e) {
                throw new LogReportException(2, e.getMessage(), e);
            }
        }
    }

    /**
     * 通过上报策略上报日志数据
     *
     * @throws LogReportException
     */
    private void reportLogToServer(boolean forceReport) throws LogReportException {
        if (!mIsInitFileCache.get()) {
            throw new LogReportException(1, "initLogFileCache() is not executed");
        }
        // Passes false here, unlike the strategy's own timer task, which calls report(true).
        mReportStrategy.report(forceReport);
    }
}
