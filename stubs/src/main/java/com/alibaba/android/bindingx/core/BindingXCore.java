// Stand-in for the BindingX expression engine: keeps the registered handler factories by event type,
// the bound handlers by token and a per-host view cache.
package com.alibaba.android.bindingx.core;

import android.content.Context;
import android.view.View;

import com.alibaba.android.bindingx.core.internal.ExpressionPair;
import com.alibaba.android.bindingx.core.internal.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BindingXCore {

    public interface ObjectCreator<Type, Param1, Param2> {
        Type createWith(Param1 p1, Param2 p2, Object... args);
    }

    public interface JavaScriptCallback {
        void callback(Object params);
    }

    private final PlatformManager mPlatformManager;
    private final Map<String, ObjectCreator<IEventHandler, Context, PlatformManager>> mCreators = new HashMap<>();
    private final Map<String, IEventHandler> mHandlers = new HashMap<>();
    private final Map<String, Map<String, View>> mViewCache = new HashMap<>();

    public BindingXCore(PlatformManager platformManager) {
        mPlatformManager = platformManager;
    }

    public PlatformManager getPlatformManager() {
        return mPlatformManager;
    }

    public void registerEventHandler(String eventType, ObjectCreator<IEventHandler, Context, PlatformManager> creator) {
        if (eventType != null && creator != null) {
            mCreators.put(eventType, creator);
        }
    }

    /**
     * Creates the handler registered for params' "eventType" on its "anchor", hands it the "props"
     * and "exitExpression", and returns its token, or null when no handler could be set up.
     */
    @SuppressWarnings("unchecked")
    public String doBind(Context context, String instanceId, Map<String, Object> params, JavaScriptCallback callback) {
        if (params == null) {
            return null;
        }
        String eventType = Utils.getStringValue(params, "eventType");
        ObjectCreator<IEventHandler, Context, PlatformManager> creator = mCreators.get(eventType);
        if (creator == null) {
            LogProxy.e("unknown eventType: " + eventType);
            return null;
        }
        String anchor = Utils.getStringValue(params, "anchor");
        IEventHandler handler = creator.createWith(context, mPlatformManager, instanceId);
        if (handler == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        handler.setToken(token);
        // When onCreate fails, this stub only logs it and still binds, starts and stores the
        // handler and returns its token, unlike BindingX, which gives null in that case.
        if (anchor != null && !handler.onCreate(anchor, eventType)) {
            LogProxy.e("failed to create handler for " + eventType + " on " + anchor);
        }
        Object props = params.get("props");
        List<Map<String, Object>> expressionArgs = props instanceof List ? (List<Map<String, Object>>) props
                : new ArrayList<Map<String, Object>>();
        Object options = params.get("options");
        handler.onBindExpression(eventType, options instanceof Map ? (Map<String, Object>) options : null,
                ExpressionPair.from(params.get("exitExpression")), expressionArgs, callback);
        handler.onStart(anchor, eventType);
        synchronized (mHandlers) {
            mHandlers.put(token, handler);
        }
        return token;
    }

    /** Disables and drops the handler named by params' "token". */
    public void doUnbind(Map<String, Object> params) {
        if (params == null) {
            return;
        }
        String token = Utils.getStringValue(params, "token");
        IEventHandler handler;
        synchronized (mHandlers) {
            handler = token == null ? null : mHandlers.remove(token);
        }
        if (handler != null) {
            handler.onDisable(Utils.getStringValue(params, "anchor"), Utils.getStringValue(params, "eventType"));
            handler.onDestroy();
        }
    }

    /** Destroys every bound handler and forgets the cached views. */
    public void doRelease() {
        List<IEventHandler> handlers;
        synchronized (mHandlers) {
            handlers = new ArrayList<>(mHandlers.values());
            mHandlers.clear();
        }
        for (IEventHandler handler : handlers) {
            handler.onDestroy();
        }
        synchronized (mViewCache) {
            mViewCache.clear();
        }
    }

    public View getViewByCache(String hostId, String tag) {
        synchronized (mViewCache) {
            Map<String, View> views = mViewCache.get(hostId);
            return views == null ? null : views.get(tag);
        }
    }

    public void saveViewToCache(String hostId, String tag, View view) {
        synchronized (mViewCache) {
            Map<String, View> views = mViewCache.get(hostId);
            if (views == null) {
                views = new HashMap<>();
                mViewCache.put(hostId, views);
            }
            views.put(tag, view);
        }
    }
}
