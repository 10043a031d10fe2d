/*
 * Drives one download through a fixed sequence: start or resume runs prepare, fetches the download
 * URL, downloads the file, checks its length, finishes it and removes the cache. Each stage
 * records timing or a final business code in the context's statistics and ends with a state change
 * or an error notification. Stop and suspend only set volatile flags, and needStop combines them.
 * executeDownload reads the flags after downloadFile returns, to tell a halt by the user from a
 * failure.
 */
package com.sankuai.xm.file.transfer.download;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.util.FileLogUtil;

/**
 * 下载任务抽象类
 */
public abstract class AbstractDownloadTask extends AbstractTask implements IDownload {

    /**
     * Set by stop and cleared only by start; it is volatile so a stop issued on another thread is
     * seen by the running download.
     */
    protected volatile boolean mStopped = false;

    /**
     * Set by suspend and cleared only by resume.
     */
    protected volatile boolean mSuspend = false;

    public AbstractDownloadTask(int sessionType, long contactId) {
        super(sessionType, contactId,0,0);
    }

    @Override
    public int start() {
        // Clears an earlier stop so that executeDownload does not report this new run as stopped.
        mStopped = false;
        notifyStateChanged(FileConstants.STATE_STARTED);
        return startImpl();
    }

    @Override
    public int stop() {
        // The running transfer is not interrupted here; executeDownload reports STATE_STOPPED once
        // downloadFile returns with this flag set.
        mStopped = true;
        return 0;
    }

    @Override
    public int suspend() {
         //设置当前任务为suspend状态，后续needStop判断会挂起
        mSuspend = true;

        return 0;
    }

    @Override
    public int resume() {
        // Resume reruns the whole pipeline from prepare, including fetching the URL again.
        mSuspend = false;
        notifyStateChanged(FileConstants.STATE_RESUMED);
        return startImpl();
    }

    /**
     * 是否退出
     */
    protected boolean needStop() {
        return mStopped || mSuspend;
    }

    /**
     * 开始下载
     */
    private int startImpl() {
        FileLogUtil.d("AbstractDownloadTask::startImpl => task start: %d", mContext.getTaskId());
        // The start time is stamped before prepare, so a run whose prepare fails still has a start
        // time.
        mContext.getStatisticEntry().taskStartTime = System.currentTimeMillis();

        // 执行下载前准备
        if (!prepare()) {
            FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
            // When prepare fails, the last stored error is returned and nothing is notified from
            // here.
            return mLastError;
        }

        // 开始下载文件
        return download();
    }

    private int download() {
        // 获取下载Url
        {
            final long getUrlTs = System.currentTimeMillis();
            if (!getDownloadUrl()) {
                // Elapsed time is stored on the failure path as well; for example, a lookup that
                // fails after 300 ms records getUrlTime as 300.
                mContext.getStatisticEntry().getUrlTime = System.currentTimeMillis() - getUrlTs;
                recordFinalBizCode(11001);
                notifyError(11001);
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 11001;
            }
            mContext.getStatisticEntry().getUrlTime = System.currentTimeMillis() - getUrlTs;
        }

        // 真正执行下载
        return executeDownload();
    }

    // 下载并处理结果
    private int executeDownload() {
        // A download that returns true after stop or suspend was set goes to the halt branch, so
        // the file is neither checked nor finished.
        if (downloadFile() && !mStopped && !mSuspend) {
            // 检测文件大小是否一致
            if (!checkFileLength()) {
                //error: 文件校验错误
                recordFinalBizCode(11005);
                notifyError(11005);
                // The result of removeCache is ignored here because 11005 has already been
                // reported.
                removeCache();
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 11005;
            }

            if (!finishDownload()) {
                //error: 完成下载处理失败
                recordFinalBizCode(11003);
                notifyError(11003);
                removeCache();
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 11003;
            }

            // Cache removal is the last step, so a failure here reports 11004 even though
            // finishDownload succeeded.
            if(!removeCache()) {
                //error: 删除缓存文件失败
                recordFinalBizCode(11004);
                notifyError(11004);
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 11004;
            }

            recordFinalBizCode(0);
            notifyStateChanged(FileConstants.STATE_FINISHED);
            FileLogUtil.d("AbstractDownloadTask::startImpl => task finished: %d", mContext.getTaskId());
            return 0;
        } else {
            // Stop takes precedence over suspend when both flags are set, and both halts record
            // code 0 and return 0.
            if (mStopped) {
                recordFinalBizCode(0);
                notifyStateChanged(FileConstants.STATE_STOPPED);
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 0;
            } else if (mSuspend) {
                recordFinalBizCode(0);
                notifyStateChanged(FileConstants.STATE_SUSPENDED);
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 0;
            } else {
                // Neither flag is set, so downloadFile itself failed.
                recordFinalBizCode(11002);
                notifyError(11002);
                FileLogUtil.d("AbstractDownloadTask::startImpl => task quit: %d", mContext.getTaskId());
                return 11002;
            }
        }
    }
}
