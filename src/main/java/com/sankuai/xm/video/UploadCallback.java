package com.sankuai.xm.video;

/**
 * Progress (percent) and outcome of a video upload: the server's video and thumbnail urls, or
 * its code and message.
 */
public interface UploadCallback {
    void onProgress(int percent);

    void onSuccess(int res, String videoUrl, String thumbUrl);

    void onFailure(int res, String message);
}
