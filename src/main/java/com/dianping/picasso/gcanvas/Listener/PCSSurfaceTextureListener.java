package com.dianping.picasso.gcanvas.Listener;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The canvas view's surface listener; the native canvas draws on the surface itself, so nothing
 * is done here and the surface is released when destroyed.
 */
public class PCSSurfaceTextureListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
