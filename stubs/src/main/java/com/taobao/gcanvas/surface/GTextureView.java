// Stand-in for the GCanvas texture view: a plain TextureView with the canvas key; nothing is drawn
// as the native renderer is not available.
package com.taobao.gcanvas.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.ArrayList;

public class GTextureView extends TextureView {

    private final String canvasKey;
    private final ArrayList<SurfaceTextureListener> listeners = new ArrayList<>();

    public GTextureView(Context context, String canvasKey) {
        super(context);
        this.canvasKey = canvasKey;
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureAvailable(surface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureSizeChanged(surface, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureDestroyed(surface);
                }
                // Android's TextureView releases the SurfaceTexture only when its listener returns
                // true; this always does, ignoring the added listeners' answers.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                for (SurfaceTextureListener l : new ArrayList<>(listeners)) {
                    l.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    public String getCanvasKey() {
        return canvasKey;
    }

    public void addSurfaceTextureListener(SurfaceTextureListener listener) {
        listeners.add(listener);
    }

    /** null removes the added listeners. */
    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Unlike Android's TextureView, getSurfaceTextureListener then still returns the
        // constructor's forwarder, not this listener.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void requestExit() {
        listeners.clear();
    }
}
