package com.dianping.starman.action;

import com.dianping.starman.DownloadTask;

/**
 * A download cell: the tasks of one url, run on a dispatcher thread.
 */
public interface DownloadCellAction extends Runnable {

    boolean addTask(DownloadTask task);

    void cancelTask(DownloadTask task);

    void cancelAllTask();

    /**
     * Downloads the url, retrying as the tasks ask, and tells every task the outcome.
     */
    void execute();

    boolean isFinishCell();

    void scheduleRun(Runnable runnable, long delay);

    void unScheduleRun(Runnable runnable);
}
