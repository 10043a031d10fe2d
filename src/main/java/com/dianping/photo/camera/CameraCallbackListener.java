package com.dianping.photo.camera;

import android.graphics.Bitmap;

/**
 * Told when CustomCameraView has taken (and saved) a picture, or failed to.
 */
public interface CameraCallbackListener {

    void success(Bitmap bitmap, String filepath);

    void faile(Bitmap bitmap, String filepath);
}
