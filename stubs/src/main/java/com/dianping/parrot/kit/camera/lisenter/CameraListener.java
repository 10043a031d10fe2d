// Stand-in for the chat kit's camera library: results of the camera view.
package com.dianping.parrot.kit.camera.lisenter;

import android.graphics.Bitmap;

public interface CameraListener {
    void captureSuccess(Bitmap bitmap, String path);

    void recordSuccess(String url, Bitmap firstFrame);

    void quit();
}
