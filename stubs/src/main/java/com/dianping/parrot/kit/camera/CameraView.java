// Stand-in for the chat kit's camera library: a plain view in place of the camera preview (a
// device); it captures nothing, and a tap quits as the camera's close button does.
package com.dianping.parrot.kit.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.parrot.kit.camera.lisenter.CameraListener;
import com.dianping.parrot.kit.camera.lisenter.ErrorListener;

public class CameraView extends FrameLayout {

    private CameraListener cameraListener;
    private ErrorListener errorListener;
    private int features;
    private String captureDir;
    private String captureName;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraListener != null) {
                    cameraListener.quit();
                }
            }
        });
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setCameraCaptureFile(String dir, String name) {
        this.captureDir = dir;
        this.captureName = name;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
