/*
 * Texture view used for canvas components; PCSGcanvasManager calls onHostDestroy when its host is
 * destroyed.
 */
package com.dianping.picasso.gcanvas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picassocontroller.vc.PCSHost;
import com.taobao.gcanvas.surface.GTextureView;

public class PCSGTextureView extends GTextureView implements LifecycleHook {

    public PCSGTextureView(Context context, String surfaceId) {
        super(context, surfaceId);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // set background here is unavailable.
    }

    /**
     * Resume and pause need no handling here.
     */
    public void onHostResume(PCSHost pcsHost) {

    }

    public void onHostPause(PCSHost pcsHost) {

    }

    public void onHostDestroy(PCSHost pcsHost) {
        // The surface texture listener is cleared before requestExit, so it receives no callbacks
        // during shutdown.
        setSurfaceTextureListener(null);
        requestExit();
    }
}
