/*
 * Runs a queue of media downloads on top of the shared transfer manager, whose callbacks the
 * lazily built singleton registers for in its private constructor. Requests enter mWaiting through
 * addDownload. schedule sorts them with the comparator of the current network's strategy and
 * starts them until the strategy's limit is reached, keeping each started request in mRunning
 * under its task id. The transfer callbacks look requests up by that id, relay state and progress
 * to the listeners, and free the slot on an end state or an error, then call schedule again.
 * Failed requests wait in mRetrying and return to mWaiting after a delay on an IO thread.
 */
package com.sankuai.xm.im.transfer.download;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.transfer.CommonTransferManager;
import com.sankuai.xm.file.transfer.TransferCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.transfer.BaseLoadManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Queues media downloads and hands them to the shared transfer manager. The strategy of the
 * current network (Wi-Fi or mobile) decides which requests are fetched, in which order and how
 * many at once. A failed download is retried MAX_RETRIES_TIMES times after the delays in RETIES.
 */
public class DownloadManager extends BaseLoadManager implements TransferCallback {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile DownloadManager sInstance = null;

    private final CommonTransferManager mCommonTransferManager;

    private final List<DownloadRequest> mWaiting = new ArrayList<>();

    private final List<DownloadRequest> mRetrying = new ArrayList<>();

    /**
     * Started requests keyed by transfer task id; callbacks whose context id is absent here are
     * ignored.
     */
    private final DownloadHashMap mRunning = new DownloadHashMap();

    /**
     * Copy-on-write, so callbacks iterate it without locking while listeners come and go, and
     * adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<DownloadOperationListener> mListeners = new CopyOnWriteArraySet<>();

    private DownloadManager() {
        mCommonTransferManager = FileAgent.getInstance().getCommonTransferManager();
        mCommonTransferManager.registerCallback(this);
    }

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void registerListener(DownloadOperationListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(DownloadOperationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Queues the request unless the strategy refuses it or the same url and path is already
     * queued or running. A request queued again takes the higher of the two priorities.
     */
    public void addDownload(DownloadRequest request) {
        // Runs outside the lock, with the strategy picked from the network type at this moment.
        if (!getStrategy().needDownload(request)) {
            return;
        }
        synchronized (this) {
            if (mRunning.contains(request.getUrl())) {
                return;
            }
            // indexOf relies on DownloadRequest.equals to find a duplicate; e.g. queued priority 1
            // and new priority 3 leave the queued object with priority 3, and the new object is
            // dropped.
            int index = mWaiting.indexOf(request);
            if (index >= 0) {
                DownloadRequest queued = mWaiting.get(index);
                queued.setPriority(Math.max(queued.getPriority(), request.getPriority()));
            } else {
                mWaiting.add(request);
            }
        }
        // Called after the lock is released; schedule takes it again for each request it starts.
        schedule();
    }

    /**
     * Drops a queued request of the url, or stops its running download.
     */
    public void stop(String url) {
        synchronized (this) {
            // Loops run backwards so remove(i) does not shift entries not yet checked; a null url
            // matches nothing.
            for (int i = mWaiting.size() - 1; i >= 0; i--) {
                if (url != null && url.equals(mWaiting.get(i).getUrl())) {
                    mWaiting.remove(i);
                }
            }
            // Removing it here also cancels a pending retry, because the delayed task then finds
            // nothing to remove and returns.
            for (int i = mRetrying.size() - 1; i >= 0; i--) {
                if (url != null && url.equals(mRetrying.get(i).getUrl())) {
                    mRetrying.remove(i);
                }
            }
        }
        // Only a running entry is stopped at the transfer manager; schedule then lets a waiting
        // request take the freed slot.
        if (mRunning.remove(url) != null) {
            mCommonTransferManager.stopDownload(url);
        }
        schedule();
    }

    private IDownloadStrategy getStrategy() {
        int net = NetMonitor.getNetType(IMClient.getInstance().getContext());
        return net == NetMonitor.WIFI ? WIFIDownloadStrategy.getInstance() : MobileDownloadStrategy.getInstance();
    }

    /**
     * Starts waiting requests, best first, while fewer than the strategy's count are running.
     */
    @SuppressWarnings("unchecked")
    private void schedule() {
        IDownloadStrategy strategy = getStrategy();
        while (true) {
            DownloadRequest request;
            int taskId;
            synchronized (this) {
                mRunning.adjustMap(mCommonTransferManager);
                // Ends when nothing waits or the limit is reached; e.g. with a limit of 2 and two
                // running, requests stay queued until a callback frees a slot.
                if (mWaiting.isEmpty() || mRunning.size() >= strategy.getMaxConcurrentCount()) {
                    return;
                }
                // Sorting every round lets priorities raised by addDownload take effect; the head
                // after sorting is started.
                Collections.sort(mWaiting, strategy.getComparator());
                request = mWaiting.remove(0);
                taskId = start(request);
                // Only a positive task id takes a slot; otherwise the request has already left
                // mWaiting and the loop goes on to the next one.
                if (taskId > 0) {
                    mRunning.put(taskId, request);
                }
            }
            // -1 means the local path is already being fetched and is not reported; 0 or another
            // negative code reaches listeners as onFailure, outside the lock.
            if (taskId <= 0 && taskId != -1) {
                notifyFailure(request, taskId, "start download failed");
            }
        }
    }

    /**
     * The transfer task id, -1 when the local path is already being fetched, or another negative
     * code on a bad request.
     */
    private int start(DownloadRequest request) {
        String url = request.getUrl();
        String path = request.getLocalPath();
        // Type 2 goes to downloadAudio, 3 to downloadVideo, 4 to downloadImage and any other value
        // to downloadFile, each with 0 as first argument.
        switch (request.getFileType()) {
            case 2:
                return mCommonTransferManager.downloadAudio(0, path, url);
            case 3:
                return mCommonTransferManager.downloadVideo(0, path, url);
            case 4:
                return mCommonTransferManager.downloadImage(0, path, url);
            default:
                return mCommonTransferManager.downloadFile(0, path, url);
        }
    }

    private DownloadRequest getRunning(TransferContext context) {
        return context == null ? null : mRunning.get(context.getTaskId());
    }

    @Override
    public void onStateChanged(TransferContext context, int state) {
        DownloadRequest request = getRunning(context);
        if (request == null) {
            return;
        }
        // Every state is relayed first, so listeners see the final state before onSuccess.
        for (DownloadOperationListener listener : mListeners) {
            listener.onStateChanged(request.getUrl(), request.getLocalPath(), state);
        }
        // 7 finished; 5 and 6 end the task without a file.
        if (state == 7) {
            mRunning.remove(context.getTaskId());
            for (DownloadOperationListener listener : mListeners) {
                listener.onSuccess(request.getUrl(), request.getLocalPath());
            }
            schedule();
        } else if (state == 5 || state == 6) {
            mRunning.remove(context.getTaskId());
            schedule();
        }
    }

    @Override
    public void onProgress(TransferContext context, double current, double total) {
        DownloadRequest request = getRunning(context);
        // A non-positive total is skipped so the percentage is never divided by zero.
        if (request == null || total <= 0) {
            return;
        }
        // E.g. current 512 of total 2048 gives 25; the cast truncates, so 2047 of 2048 reports 99.
        int percent = (int) (current * 100 / total);
        for (DownloadOperationListener listener : mListeners) {
            listener.onProgress(request.getUrl(), request.getLocalPath(), percent);
        }
    }

    /**
     * Requeues the request after its next retry delay, or reports the failure once the retries
     * are used up.
     */
    @Override
    public void onError(TransferContext context, int code, String desc) {
        final DownloadRequest request = getRunning(context);
        if (request == null) {
            return;
        }
        // The slot is freed before any retry, so a retry re-enters through mWaiting and competes
        // with other requests.
        mRunning.remove(context.getTaskId());
        if (request.getRetries() < DownloadConstant.MAX_RETRIES_TIMES) {
            // The delay is read before the count rises: a first failure (retries 0) waits
            // RETIES[0] ms and leaves retries at 1.
            int delay = DownloadConstant.RETIES[request.getRetries()];
            request.addRetries();
            IMLog.w("DownloadManager.onError, retry " + request.getRetries() + " in " + delay + "ms, url=" + request.getUrl());
            synchronized (this) {
                mRetrying.add(request);
            }
            ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (DownloadManager.this) {
                        // If stop removed the request in the meantime, remove returns false and
                        // the retry is dropped.
                        if (!mRetrying.remove(request)) {
                            return;
                        }
                        mWaiting.add(request);
                    }
                    schedule();
                }
            }, delay);
        } else {
            notifyFailure(request, code, desc);
        }
        // Runs whether or not a retry was queued, so a waiting request can use the freed slot at
        // once.
        schedule();
    }

    private void notifyFailure(DownloadRequest request, int code, String desc) {
        for (DownloadOperationListener listener : mListeners) {
            listener.onFailure(request.getUrl(), request.getLocalPath(), code, desc);
        }
    }
}
