package com.sankuai.xm.video;

/**
 * Outcome of recording a video: the recorded video, a failure, or the user leaving.
 */
public interface RecordCallback {
    void onSuccess(VideoInfo videoInfo);

    void onFailure(int code, String reason);

    void onCancel();
}
