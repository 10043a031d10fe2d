package com.sankuai.xm.video;

/**
 * Progress (percent) and outcome of a video download: the local path, or a code and message.
 */
public interface DownloadCallback {
    void onProgress(int percent);

    void onSuccess(int res, String path);

    void onFailure(int res, String message);
}
