package com.dianping.starman.action;

import com.dianping.starman.DownloadCell;
import com.dianping.starman.DownloadTask;

/**
 * Queues download tasks into cells and runs them within the thread limits.
 */
public interface DownloadDispatcherAction {

    void exec(DownloadTask task);

    void cancel(DownloadTask task);

    /**
     * A cell is done; the next ready one may run.
     */
    void finish(DownloadCell cell);
}
