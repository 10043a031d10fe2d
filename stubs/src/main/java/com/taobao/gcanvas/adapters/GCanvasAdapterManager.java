// Stand-in for the GCanvas adapter registry: keeps the image loader the app sets.
package com.taobao.gcanvas.adapters;

import android.content.Context;

import com.taobao.gcanvas.adapters.img.IGImageLoader;

public class GCanvasAdapterManager {

    private static final GCanvasAdapterManager INSTANCE = new GCanvasAdapterManager();

    private IGImageLoader imageLoader;

    public static GCanvasAdapterManager with(Context context) {
        return INSTANCE;
    }

    public void setGImageLoader(IGImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public IGImageLoader getImageLoader() {
        return imageLoader;
    }
}
