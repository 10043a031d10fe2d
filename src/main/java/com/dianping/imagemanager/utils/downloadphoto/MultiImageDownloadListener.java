package com.dianping.imagemanager.utils.downloadphoto;

/**
 * Callbacks of a preload of several images.
 */
public interface MultiImageDownloadListener {

    /**
     * One image is done; finished of total have been tried so far.
     */
    void onDownloadProgress(String url, boolean succeed, int finished, int total);

    /**
     * All images are done (or the preload stopped after a failure); failed counts the failures.
     */
    void onDownloadFinished(int total, int failed);
}
