// Stand-in for the GCanvas bridge base: the canvas calls a script bridge implements. The native
// canvas renderer is not available, so images are reported as not loaded and textures are not bound.
package com.taobao.gcanvas.bridges.spec.module;

import android.content.Context;

import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsGBridgeModule<JSCallback> implements IGBridgeModule {

    protected abstract IJSCallbackDataFactory getDataFactory();

    public abstract Context getContext();

    protected abstract void invokeCallback(JSCallback callback, Object result);

    public abstract String enable(JSONObject data);

    public abstract void setContextType(String canvasId, ContextType type);

    public abstract void setDevicePixelRatio(String canvasId, double ratio);

    public abstract void render(int type, String cmd, String canvasId);

    /** Answers [url, id] with an error, as images can't be decoded for the canvas. */
    public void preLoadImage(JSONArray data, JSCallback callback) {
        IJSCallbackMap map = getDataFactory().createJSCallbackMap();
        map.putString("error", "canvas renderer not available");
        map.putInt("id", data == null ? 0 : data.optInt(1));
        invokeCallback(callback, map);
    }

    public void bindImageTexture(String canvasId, String src, int imageId, JSCallback callback) {
        IJSCallbackMap map = getDataFactory().createJSCallbackMap();
        map.putString("error", "canvas renderer not available");
        invokeCallback(callback, map);
    }

    public void texImage2D(String canvasId, int target, int level, int internalformat, int format, int type, String path) {
    }

    public void texSubImage2D(String canvasId, int target, int level, int xoffset, int yoffset, int format, int type, String path) {
    }
}
