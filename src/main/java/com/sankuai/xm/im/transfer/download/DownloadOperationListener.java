package com.sankuai.xm.im.transfer.download;

/**
 * Reports the media downloads of DownloadManager, by url and local path.
 */
public interface DownloadOperationListener {

    void onSuccess(String url, String localPath);

    void onFailure(String url, String localPath, int code, String extras);

    void onStateChanged(String url, String localPath, int state);

    void onProgress(String url, String localPath, int percent);
}
