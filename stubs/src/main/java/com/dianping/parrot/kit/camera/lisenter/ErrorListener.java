// Stand-in for the chat kit's camera library: errors of the camera view.
package com.dianping.parrot.kit.camera.lisenter;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
