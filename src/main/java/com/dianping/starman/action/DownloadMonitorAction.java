/*
 * Callbacks through which the download engine reports each task's success or failure (url,
 * response code, interval, content length, error) and the dispatcher's queue and thread counts.
 */
package com.dianping.starman.action;

/**
 * Reports of the download engine.
 */
public interface DownloadMonitorAction {

    void printfDownloadTaskSuccess(String url, int code, int interval, long contentLength, Throwable e);

    void printfDownloadTaskFail(String url, int code, int interval, long contentLength, Throwable e);

    void printfDownloadDispatcherStatus(String tag, int readyQueue, int syncQueue, int runningQueue,
                                        int activityThread, int threadFlag);
}
