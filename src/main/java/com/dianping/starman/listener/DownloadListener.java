/*
 * Callback contract for a whole download task: start, byte progress, finish and failure.
 * CallbackDispatcher forwards each of these events to it.
 */
package com.dianping.starman.listener;

import com.dianping.starman.DownloadTask;

public interface DownloadListener {
    void onTaskStart(DownloadTask task);

    void onTaskProcess(DownloadTask task, long curBytes, long totalBytes);

    void onTaskFinish(DownloadTask task);

    void onTaskFail(DownloadTask task);
}
