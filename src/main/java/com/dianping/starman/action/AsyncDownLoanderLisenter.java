package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

/**
 * 下载任务的异步状态回调
 *
 */
public interface AsyncDownLoanderLisenter {
    /**
     * 任务开始
     * @param task
     */
    void onAsyncTaskStart(DownloadTask task);

    /**
     * 任务更新
     * @param task
     * @param progress
     * @param total
     */
    void onAsyncTaskProcess(DownloadTask task, long progress, long total);

    /**
     * 任务完成
     * @param task
     */
    void onAsyncTaskFinish(DownloadTask task);

    /**
     * 任务失败
     * @param task
     */
    void onAsyncTaskFail(DownloadTask task);
}
