package com.sankuai.xm.recorder;

import android.view.SurfaceHolder;

/**
 * Plain stand-in for the camera video recorder: this build has no camera recording, so the
 * preview reports error 2 (camera could not start) and recording calls do nothing.
 */
public class VideoRecorder {

    public static final int ERROR_CAMERA = 2;

    private final VideoRecordListener mListener;

    public VideoRecorder(VideoRecordListener listener) {
        mListener = listener;
    }

    public void preview(SurfaceHolder holder) {
        VideoLog.w("VideoRecorder.preview, no camera recording in this build");
        if (mListener != null) {
            mListener.onError(ERROR_CAMERA, "video recording is not available");
        }
    }

    public void startRecordVideo(String folder) {
        if (mListener != null) {
            mListener.onError(ERROR_CAMERA, "video recording is not available");
        }
    }

    public void stopRecordVideo() {
    }

    public void cancelRecordVideo() {
    }

    public void recordVideoFocus() {
    }

    public void releaseRecorder() {
    }
}
