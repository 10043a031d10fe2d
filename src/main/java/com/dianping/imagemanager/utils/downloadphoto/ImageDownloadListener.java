package com.dianping.imagemanager.utils.downloadphoto;

/**
 * Callbacks of one image request, delivered on the main thread by the image loaders.
 */
public interface ImageDownloadListener {

    void onDownloadStarted(BaseImageRequest request);

    void onDownloadCanceled(BaseImageRequest request);

    void onDownloadFailed(BaseImageRequest request, DownloadContent content);

    void onDownloadProgress(BaseImageRequest request, int len, int total);

    void onDownloadSucceed(BaseImageRequest request, DownloadContent content);
}
