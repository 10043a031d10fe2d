/*
 * Exposes canvas operations to scripts as the bridge module "pcsgcanvas", unpacking each argument
 * model and delegating to a single PCSGcanvasModuleImpl. A canvas must first be registered through
 * enable, which installs a Fresco-backed image loader, stores the application context once and
 * maps the host and component id to a texture view. render, setContextType, bindImageTexture and
 * the texture-upload calls later look that view up through PCSGcanvasManager, and when it is
 * missing they only write a log line. Host destruction is passed on so the host's registered
 * canvases can be released.
 */
package com.dianping.picasso.gcanvas.bridge;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picasso.gcanvas.Listener.LifecycleHook;
import com.dianping.picasso.gcanvas.manager.PCSGcanvasManager;
import com.dianping.picasso.gcanvas.util.PCSGcanvasUtil;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.taobao.gcanvas.adapters.GCanvasAdapterManager;
import com.taobao.gcanvas.adapters.img.impl.fresco.GCanvasFrescoImageLoader;
import com.taobao.gcanvas.bridges.spec.module.IGBridgeModule;
import com.taobao.gcanvas.surface.GTextureView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
@PCSBModule(name = "pcsgcanvas")
public class PCSGcanvasModule implements LifecycleHook {
    /**
     * Log tag; PCSGcanvasModuleImpl uses the same string, so both classes log under one name.
     */
    private final static String TAG = "PCSGcanvasModule";
    /**
     * One implementation per module instance; every bridge method delegates to it, so the context
     * it stores is shared across all later calls.
     */
    private PCSGcanvasModuleImpl mImpl;

    public PCSGcanvasModule() {
        mImpl = new PCSGcanvasModuleImpl();
    }

    /**
     * 预加载图片
     * { url: string, id: number }
     *
     * @param host      实体，图片加载器在enable接口里通过setGImageLoader设置
     */

    @Keep
    @PCSBMethod(name = "preLoadImage")
    public void preLoadImage(PCSHost host, PreLoadImageArgument preLoadImageArgument, PCSCallback callback) {
        // Packs url first and id second into a JSONArray, which is passed with the callback to the
        // inherited preLoadImage.
        String url = preLoadImageArgument.url;
        int id = preLoadImageArgument.id;
        Log.d(TAG, String.format("execute preLoadImage --> url is %s ,id is %d", url, id));
        JSONArray array = new JSONArray();
        array.put(url);
        array.put(id);
        mImpl.preLoadImage(array, callback);
    }

    /**
     * { componentId: string, src: string, imageId: int }
     *
     * @param host              实体
     */
    @Keep
    @PCSBMethod(name = "bindImageTexture")
    public void bindImageTexture(PCSHost host, BindImageArgument bindImageArgument, PCSCallback callback) {
        final String componentId = bindImageArgument.componentId;
        final String src = bindImageArgument.src;
        final int imageId = bindImageArgument.imageId;
        Log.d(TAG, String.format("execute bindImageTexture --> componentId is %s,src is %s ,imageId is %d", componentId, src, imageId));
        // Looks the texture view up by host and component id as registered by enable; if enable
        // has not succeeded for this pair, only a log line is written and the callback is never
        // called.
        GTextureView textureView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (textureView != null) {
            mImpl.bindImageTexture(textureView.getCanvasKey(), bindImageArgument.src, bindImageArgument.imageId, callback);
        } else {
            Log.d(TAG, "bindImageTexture can not find canvas with tag ==> " + componentId);
        }
    }

    /**
     * @param pcsComponent PCSHost
     * @param args         { componentId: string }
     * @return true代表创建成功，false代表创建失败
     */
    @Keep
    @PCSBMethod(name = "enable")
    public String enable(PCSHost pcsComponent, EnableArgument args) {
        // Sets a Fresco-backed image loader for the host's context on every enable call, before
        // the arguments are checked.
        GCanvasAdapterManager.with(pcsComponent.getContext()).setGImageLoader(new GCanvasFrescoImageLoader());

        Log.d(TAG, String.format("execute enable --> componentId is %s", args.componentId));
        // The application context is stored only on the first enable; later hosts do not replace
        // it.
        if (mImpl.getContext() == null && pcsComponent != null) {
            mImpl.setContext(pcsComponent.getContext().getApplicationContext());
        }

        // A null componentId returns the string "false" without reaching the implementation.
        if (args == null || args.componentId == null) {
            return Boolean.FALSE.toString();
        }

        // The id is wrapped in a JSONObject because the implementation reads it back with
        // getString("componentId"); a failure while building it also returns "false".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("componentId", args.componentId);
        } catch (JSONException e) {
            e.printStackTrace();
            return Boolean.FALSE.toString();
        }

        // Returns "true" only when the host holds a view with this tag that is a PCSGTextureView,
        // otherwise "false".
        return mImpl.enable(pcsComponent, jsonObject);
    }

    @Keep
    @PCSBMethod(name = "render")
    public void render(PCSHost host, RenderArgument renderArgument) {

        final String componentId = renderArgument.componentId;
        final String commands = renderArgument.commands;
        Log.d(TAG, String.format("execute render --> componentId is %s,commands is %s", componentId, commands));
        // TextUtils.isEmpty treats null and "" alike, so a missing id or command string logs which
        // one is empty and draws nothing.
        if (TextUtils.isEmpty(componentId) || TextUtils.isEmpty(commands)) {
            if (TextUtils.isEmpty(componentId)) {
                Log.d(TAG, "render componentId is empty");
            }
            if (TextUtils.isEmpty(commands)) {
                Log.d(TAG, "render commands is empty");
            }
            return;
        }
        mImpl.render(host, renderArgument.componentId, renderArgument.commands);
    }

    @Keep
    @PCSBMethod(name = "setContextType")
    public void setContextType(PCSHost host, ContextTypeArgument contextTypeArgument) {
        final String componentId = contextTypeArgument.componentId;
        final int contextType = contextTypeArgument.contextType;
        Log.d(TAG, String.format("execute setContextType --> componentId is %s,contextType is %d", componentId, contextType));
        // Example: contextType 1 selects _3D; 0, 2 or any other value falls back to _2D.
        IGBridgeModule.ContextType type = IGBridgeModule.ContextType._2D;
        if (1 == contextType) {
            type = IGBridgeModule.ContextType._3D;
        }
        // In this method the context type, high quality and the pixel ratio from the device's
        // scaled density are set together; each step looks the canvas up again and only logs if it
        // was not enabled.
        mImpl.setContextType(host, componentId, type);
        mImpl.setHiQuality(host, componentId);
        mImpl.setDevicePixelRatio(host, componentId, PCSGcanvasUtil.getScaledDensity(host.getContext()));

    }

    @Keep
    @PCSBMethod(name = "texImage2D")
    public void texImage2D(PCSHost host, final TextImage2DArgument textImage2DArgument) {
        final String componentId = textImage2DArgument.componentId;
        final int target = textImage2DArgument.target;
        final int level = textImage2DArgument.level;
        final int internalformat = textImage2DArgument.internalformat;
        final int format = textImage2DArgument.format;
        final int type = textImage2DArgument.type;
        final String path = textImage2DArgument.path;
        // Only the component lookup happens here; target, level, formats, type and path are
        // forwarded unchanged with the canvas key.
        GTextureView textureView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (textureView != null) {
            mImpl.texImage2D(textureView.getCanvasKey(), target, level, internalformat, format, type, path);
        } else {
            Log.d(TAG, "texImage2D can not find canvas with tag ==> " + componentId);
        }

    }

    @Keep
    @PCSBMethod(name = "texSubImage2D")
    public void texSubImage2D(PCSHost host, TextSubImage2DArgument textSubImage2DArgument) {
        String componentId = textSubImage2DArgument.componentId;
        int target = textSubImage2DArgument.target;
        int level = textSubImage2DArgument.level;
        int xoffset = textSubImage2DArgument.xoffset;
        int yoffset = textSubImage2DArgument.yoffset;
        int format = textSubImage2DArgument.format;
        int type = textSubImage2DArgument.type;
        String path = textSubImage2DArgument.path;
        // Same lookup as texImage2D; offsets and format values pass through without checks.
        GTextureView textureView = PCSGcanvasManager.instance().getComponent(host, componentId);
        if (textureView != null) {
            mImpl.texSubImage2D(textureView.getCanvasKey(), target, level, xoffset, yoffset, format, type, path);
        } else {
            Log.d(TAG, "texSubImage2D can not find canvas with tag ==> " + componentId);
        }

    }

    /**
     * Lifecycle calls arrive both as bridge methods and through LifecycleHook; resume and pause
     * reach empty methods in the implementation, while destroy releases the host's canvases.
     */
    @Keep
    @Override
    @PCSBMethod(name = "onHostResume")
    public void onHostResume(PCSHost pcsHost) {
        mImpl.onHostResume(pcsHost);
    }

    @Keep
    @Override
    @PCSBMethod(name = "onHostPause")
    public void onHostPause(PCSHost pcsHost) {
        mImpl.onHostPause(pcsHost);
    }

    @Keep
    @Override
    @PCSBMethod(name = "onHostDestroy")
    public void onHostDestroy(PCSHost pcsHost) {
        mImpl.onHostDestroy(pcsHost);
    }

    /**
     * Argument of preLoadImage; id is logged with %d and placed after url in the array.
     */
    @Keep
    @PCSModel
    public static class PreLoadImageArgument {
        public int id;
        public String url;
    }

    /**
     * Argument of bindImageTexture; componentId selects the registered canvas, while src and
     * imageId are passed on to the texture bind.
     */
    @Keep
    @PCSModel
    public static class BindImageArgument {
        public String src;
        public String componentId;
        public int imageId;
    }

    /**
     * Argument of enable; componentId names the tagged view to register.
     */
    @Keep
    @PCSModel
    public static class EnableArgument {
        public String componentId;
        public int compatible;
        public int renderMode;
        public String clearColor;
        public boolean supportScroll;
        public boolean sameLevel;
        public int hybridLayerType;
        public boolean newCanvasMode;
    }


    @Keep
    @PCSModel
    public static class RenderArgument {
        public String componentId;
        public String commands;
    }

    /**
     * contextType uses 1 for 3D and any other value for 2D.
     */
    @Keep
    @PCSModel
    public static class ContextTypeArgument {
        public String componentId;
        public int contextType;
    }

    /**
     * Fields mirror the texImage2D parameters and are forwarded as they are, together with path.
     */
    @Keep
    @PCSModel
    public static class TextImage2DArgument {
        public String componentId;
        public int target;
        public int level;
        public int internalformat;
        public int format;
        public int type;
        public String path;
    }

    /**
     * Like TextImage2DArgument, plus the x and y offsets of the sub-image.
     */
    @Keep
    @PCSModel
    public static class TextSubImage2DArgument {
        public String componentId;
        public int target;
        public int level;
        public int xoffset;
        public int yoffset;
        public int format;
        public int type;
        public String path;
    }

}
