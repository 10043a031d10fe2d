/*
 * Implements each ImageDownloadListener callback with an empty body, so a caller can subclass it
 * and override only the download events it needs.
 */
package com.dianping.imagemanager.utils.downloadphoto;

public class SimpleImageDownloadListener implements ImageDownloadListener {
    @Override
    public void onDownloadStarted(BaseImageRequest info) {

    }

    @Override
    public void onDownloadCanceled(BaseImageRequest info) {

    }

    @Override
    public void onDownloadFailed(BaseImageRequest info, DownloadContent content) {

    }

    /**
     * Progress reports are dropped here unless a subclass overrides this callback.
     */
    @Override
    public void onDownloadProgress(BaseImageRequest info, int len, int total) {

    }

    @Override
    public void onDownloadSucceed(BaseImageRequest info, DownloadContent content) {

    }
}
