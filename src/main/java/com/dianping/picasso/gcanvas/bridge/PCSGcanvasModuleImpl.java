/*
 * Carries out the canvas operations for a host: enable finds the tagged PCSGTextureView in a
 * PicassoVCHost and registers it with PCSGcanvasManager. The other host-taking methods resolve
 * that view again by host and component id and pass its canvas key to GCanvasJNI. Callback results
 * in the PCS map type are converted into a JSONObject before being sent. Host destruction is
 * handed to the manager for that host's components.
 */
package com.dianping.picasso.gcanvas.bridge;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picasso.gcanvas.manager.PCSGcanvasManager;
import com.dianping.picasso.gcanvas.view.PCSGTextureView;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.taobao.gcanvas.GCanvasJNI;
import com.taobao.gcanvas.RenderCommandCacheManager;
import com.taobao.gcanvas.bridges.spec.bridge.IJSCallbackDataFactory;
import com.taobao.gcanvas.bridges.spec.module.AbsGBridgeModule;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PCS模块的具体实现类，用于处理对外传递进来的数据
 */
public class PCSGcanvasModuleImpl extends AbsGBridgeModule<PCSCallback> implements IPCSGBridgeModule, LifecycleHook {
    private final static String TAG = "PCSGcanvasModule";
    /**
     * Factory returned to the base class; its map and array types are the ones invokeCallback
     * tests for.
     */
    private PCSJSCallbackDataFactory mFactory = new PCSJSCallbackDataFactory();
    /**
     * Application context set by PCSGcanvasModule on its first enable; null until then.
     */
    private Context context;

    @Override
    protected IJSCallbackDataFactory getDataFactory() {
        return mFactory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String enable(PCSHost pcsHost, JSONObject params) {

        try {
            // getString throws if componentId is absent, and the catch below turns that into
            // "false".
            String componentId = params.getString("componentId");
            // Only a PicassoVCHost can look views up by tag here; any other host type cannot
            // register a canvas.
            if (pcsHost != null && pcsHost instanceof PicassoVCHost) {
                View childView = ((PicassoVCHost) pcsHost).getPicassoView().viewWithTag(componentId);
                if (childView != null && childView instanceof PCSGTextureView) {
                    PCSGTextureView gCanvasView = (PCSGTextureView) childView;
                    // Every later lookup in this class depends on this registration under host and
                    // component id.
                    PCSGcanvasManager.instance().putComponent(pcsHost, componentId, gCanvasView);
                    return Boolean.TRUE.toString();
                } else {
                    return Boolean.FALSE.toString();
                }
            } else {
                return Boolean.FALSE.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE.toString();
        }
    }

    @Override
    public void setContextType(PCSHost pcsHost, String componentId, IGBridgeModule.ContextType contextType) {
        PCSGTextureView gcanvasTextureView = PCSGcanvasManager.instance().getComponent(pcsHost, componentId);
        if (gcanvasTextureView != null) {

            // contextType.value() supplies the native value for the selected enum constant.
            GCanvasJNI.setWrapperContextType(gcanvasTextureView.getCanvasKey(), contextType.value());
        } else {
            Log.d(TAG, "setContextType can not find canvas with tag ==> " + componentId);
        }
    }

    @Override
    public void setDevicePixelRatio(PCSHost pcsHost, String componentId, double ratio) {
        PCSGTextureView GCanvasView = PCSGcanvasManager.instance().getComponent(pcsHost, componentId);
        if (GCanvasView != null) {
            GCanvasJNI.setWrapperDevicePixelRatio(GCanvasView.getCanvasKey(), ratio);
        } else {
            Log.d(TAG, "setDevicePixelRatio can not find canvas with tag ==> " + componentId);
        }
    }

    @Override
    public void render(PCSHost pcsHost, String componentId, String commands) {
        PCSGTextureView GCanvasView = PCSGcanvasManager.instance().getComponent(pcsHost, componentId);
        if (GCanvasView == null) {
            Log.d(TAG, "render can not find canvas with tag ==> " + componentId);
        } else {
            // Commands go to the native renderer first and are then added to
            // RenderCommandCacheManager under the same canvas key, so the cache records what was
            // sent.
            GCanvasJNI.render(536870913, GCanvasView.getCanvasKey(), commands);
            RenderCommandCacheManager.instance().addRenderCommands(GCanvasView.getCanvasKey(), commands);
        }
    }

    @Override
    public void setHiQuality(PCSHost pcsHost, String componentId) {
        PCSGTextureView GCanvasView = PCSGcanvasManager.instance().getComponent(pcsHost, componentId);
        if (GCanvasView == null) {
            Log.d(TAG, "setHiQuality can not find canvas with tag ==> " + componentId);
        } else {
            GCanvasJNI.setWrapperHiQuality(GCanvasView.getCanvasKey(), true);
        }

    }

    /**
     * Resume and pause do no work; registered canvases stay in the manager.
     */
    @Override
    public void onHostResume(PCSHost pcsHost) {
    }

    @Override
    public void onHostPause(PCSHost pcsHost) {
    }

    @Override
    public void onHostDestroy(PCSHost pcsHost) {
        // Leaves cleanup to the manager's destroyComponentsByHost for this host; no per-component
        // work happens here.
        PCSGcanvasManager.instance().destroyComponentsByHost(pcsHost);
    }

    @Override
    protected void invokeCallback(PCSCallback pcsCallback, Object o) {
        // Nothing is sent for a null callback or an array result; only map results can reach the
        // callback.
        if (pcsCallback == null || o instanceof PCSJSCallbackArray) return;
        if (o instanceof PCSJSCallbackMap) {
            // The map result is read as a HashMap of raw keys and values.
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> tmp = (HashMap) o;
            JSONObject jsonObject = new JSONObject();
            try {
                for (Map.Entry<Object, Object> entry : tmp.entrySet()) {
                    // Entries are copied only when the key is a String and the value a String or
                    // Integer; e.g. {"id":3,"ok":true} sends {"id":3}, dropping the Boolean.
                    if (entry.getKey() instanceof String && (entry.getValue() instanceof String || entry.getValue() instanceof Integer)) {
                        jsonObject.put((String) entry.getKey(), entry.getValue());
                    }
                }
                // sendSuccess is called once with the filtered object, even if it ended up empty;
                // if an exception occurs it is printed and no callback follows.
                pcsCallback.sendSuccess(jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The host-less overloads from the base class return null or do nothing; PCSGcanvasModule
     * calls the host-taking versions above.
     */
    @Override
    public String enable(JSONObject jsonObject) {
        return null;
    }

    @Override
    public void setContextType(String canvasId, IGBridgeModule.ContextType contextType) {

    }

    @Override
    public void setDevicePixelRatio(String canvasId, double ratio) {

    }

    @Override
    public void render(int type, String cmd, String canvasId) {

    }
}
