/*
 * Binds one page to a JS controller running on the shared JS engine's looper thread. Construction
 * registers with PCSHostManager to get an id, then creates the controller, inline if already on
 * the JS thread and posted there otherwise. onDestroy calls the controller's onDestroy, then
 * resets state, destroys the controller and unregisters. Calls into JS go through invokeMethod,
 * which hops to the JS thread when needed. Broadcast subscriptions and timers live in maps that
 * are cleared on the JS thread. JS errors are reported, shown in a dialog when debuggable, and
 * forwarded to an optional ExceptionCatcher on the UI thread.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.debug.LiveLoadOldClient;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.monitor.AnchorEntry;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;
import com.dianping.picassocontroller.widget.INavBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCSHostWrapper implements PCSHost {
    private static final String TAG = PCSHostWrapper.class.getSimpleName();

    /**
     * Handler on the JS engine's looper; it runs posted work and timer messages, and holds this
     * wrapper only weakly.
     */
    private final JSHandler jsHandler;
    protected ExceptionCatcher exceptionCatcher;
    protected Handler uiHandler;
    protected final AnchorEntry anchorEntry;
    private SingletonJSEngine jsEngine;
    private final String content;
    private final JSONObject data;
    /**
     * Maps action to (callback id to callback); an action keeps its receivers while its inner map
     * is non-empty.
     */
    private HashMap<String, HashMap<String, PCSCallback>> subscribedCallbacks = new HashMap<String, HashMap<String, PCSCallback>>();
    /**
     * One receiver per action per channel; later subscribes to the same action keep the first
     * registered receiver.
     */
    private HashMap<String, BroadcastReceiver> localReceivers = new HashMap<>();
    private HashMap<String, BroadcastReceiver> systemReceivers = new HashMap<>();
    public static final String ALIAS_PLAGROUND = "__for_playground_only__";
    public String alias = "UNKNOWN";
    private final Context context;
    private final JSONObject option;

    private INavBar mNavBar;

    /**
     * The TimerInfo object itself is the Message obj, so removeMessages can target exactly this
     * timer's pending message.
     */
    private static class TimerInfo {
        PCSCallback callback;
        long time;
        int msgId;
    }

    /**
     * Keyed by callback id; an interval keeps repeating only while its entry is present here.
     */
    private HashMap<String, TimerInfo> timers = new HashMap<String, TimerInfo>();

    private static final int MSG_ID_TIMEOUT = 0;
    private static final int MSG_ID_INTERVAL = 1;

    private String mPageId;

    public PCSHostWrapper(Context context, String content, JSONObject data) {
        this(context, content, data, null);
    }

    public PCSHostWrapper(Context context, String content) {
        this(context, content, null, null);
    }

    public PCSHostWrapper(Context context, String content, JSONObject data, JSONObject option) {
        this(context, content, data, option, null);
    }

    /**
     * addHost runs before createController because the controller creation code embeds
     * getHostId(), which stays null until addHost sets it.
     */
    public PCSHostWrapper(Context context, String content, JSONObject data, JSONObject option, String alias) {
        this.context = context;
        jsEngine = SingletonJSEngine.instance(getContext());
        jsHandler = new JSHandler(jsEngine.getJSLooper(), this);
        uiHandler = new Handler(getContext().getMainLooper());
        anchorEntry = this.jsEngine.newAnchorHook();

        this.content = content;
        this.data = data;
        this.option = option;
        if (!TextUtils.isEmpty(alias))
            this.alias = alias;
        PCSHostManager.addHost(this);
        createController(content, option, data);
    }

    /**
     * Registry removal is queued on the JS thread after the reset and destroy work, so the id
     * still resolves while destroyPC runs. Exceptions are only printed.
     */
    private void destroy() {
        try {
            reset();
            destroyController();
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    PCSHostManager.removeHost(PCSHostWrapper.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取页面中的 NavBar
     *
     * @return NavBar
     */
    public INavBar getNavBar() {
        return mNavBar;
    }

    /**
     * 设置 NavBar
     *
     * @param navBar 页面中的 NavBar
     */
    public void setNavBar(INavBar navBar) {
        mNavBar = navBar;
    }

    /**
     * Flattens args into a JSON array, so an Object[] argument such as invokeMethod's varargs adds
     * its elements rather than one nested entry; e.g. args ("m", [a, b]) become ["m", a, b]. The
     * report also carries the page's intent data and goes to a running live-load client.
     */
    public void handleException(final Exception e, Object... args) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("intentData", data);
            JSONArray array = new JSONArray();
            if (args != null && args.length > 0)
                for (Object arg : args) {
                    if (arg instanceof Object[]) {
                        for (Object obj : (Object[]) arg) {
                            array.put(obj);
                        }
                    } else
                        array.put(arg);
                }
            jo.put("args", array);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String json = PicassoUtils.reportException(e, content, alias, jo);

        if (LiveLoadOldClient.instance().running()) {
            LiveLoadOldClient.instance().sendMessage(json, 0);
        }

        // The dialog needs an Activity context; with other contexts only the report and the
        // catcher run.
        if (PicassoManager.isDebuggable() && getContext() instanceof Activity) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
            // The playground alias is left out of the title.
            builder.setTitle("Error:" + (TextUtils.equals(alias, ALIAS_PLAGROUND) ? "" : alias))
                    .setMessage(e.getMessage())
                    .setPositiveButton("确定", null)
                    .show();
        }

        if (exceptionCatcher != null) {
            // The catcher runs on the UI thread, whatever thread raised the error.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    exceptionCatcher.onException(e);
                }
            });
        }
    }

    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
    }

    public void onLoad() {
        callControllerMethod("onLoad");
    }

    /**
     * When called off the JS thread, each step is queued there in order, so the controller's
     * onDestroy runs before destroyPC and before the host leaves the registry.
     */
    public void onDestroy() {
        callControllerMethod("onDestroy");
        destroy();
    }

    @Override
    public void setHostId(String pageId) {
        mPageId = pageId;
    }

    @Override
    public String getHostId() {
        return mPageId;
    }

    public void finish() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @NonNull
    public AnchorEntry getTimingAnchor() {
        return anchorEntry;
    }

    /**
     * All clearing runs on the JS thread, where publish and the timer handler read these maps.
     * System unregistering is guarded because unregisterReceiver throws for a receiver that is not
     * registered.
     */
    public void reset() {
        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                subscribedCallbacks.clear();
                clearTimers();
                for (BroadcastReceiver br : localReceivers.values()) {
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(br);
                }
                for (BroadcastReceiver br : systemReceivers.values()) {
                    try {
                        getContext().unregisterReceiver(br);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                localReceivers.clear();
                systemReceivers.clear();
            }
        });
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Adds cb under action, then makes sure a receiver exists for the action on each requested
     * channel. A new receiver is built on every call but is stored and registered only if that
     * channel has none yet, so one broadcast publishes once to all of the action's callbacks.
     */
    public void subscribe(final String action, PCSCallback cb, int channel) {
        HashMap<String, PCSCallback> callbacks = subscribedCallbacks.get(action);
        if (callbacks == null)
            callbacks = new HashMap<>();

        // A callback whose id is already present replaces the earlier one.
        callbacks.put(cb.getCallbackId(), cb);
        subscribedCallbacks.put(action, callbacks);

        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String info = intent.getStringExtra("info");

                // 如果 info 为空，将所有携带的信息逐一转至 info 中
                if (TextUtils.isEmpty(info)) {
                    // E.g. extras {count=3, name=x} become info {"count":3,"name":"x"} as JSON
                    // text; with no extras, info keeps the value read above.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        JSONObject jsonObject = new JSONObject();
                        for (String key : bundle.keySet()) {
                            try {
                                Object val = bundle.get(key);
                                jsonObject.put(key, val);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        info = jsonObject.toString();
                    }
                }

                publish(action, info);
            }
        };

        // channel 0: 仅本地广播，1: 仅系统广播，其他: 两者都注册
        if (channel != 1) {
            if (localReceivers.get(action) == null) {
                localReceivers.put(action, br);
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(br, new IntentFilter(action));
            }
        }
        if (channel != 0) {
            if (systemReceivers.get(action) == null) {
                systemReceivers.put(action, br);
                try {
                    // If registration throws IllegalArgumentException it is only logged, and the
                    // map entry above is kept either way.
                    getContext().registerReceiver(br, new IntentFilter(action));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "register too many Broadcast Receivers");
                }
            }
        }
    }

    /**
     * Both channels' receivers for the action are dropped once no callbacks remain, including when
     * the action was never subscribed; the emptied inner map stays in subscribedCallbacks.
     */
    public void unSubscribe(String action, String callback) {
        HashMap<String, PCSCallback> callbacks = subscribedCallbacks.get(action);
        if (callbacks != null) {
            callbacks.remove(callback);
            subscribedCallbacks.put(action, callbacks);
        }
        if (callbacks == null || callbacks.size() == 0) {
            BroadcastReceiver rec = localReceivers.remove(action);
            if (rec != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(rec);
            }
            rec = systemReceivers.remove(action);
            if (rec != null) {
                try {
                    getContext().unregisterReceiver(rec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the JS thread and builds {action, info} once. It sends that object to each callback
     * through sendNext, looping over a snapshot array so the map may change while callbacks run.
     */
    private void publish(final String action, final String info) {
        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, PCSCallback> hashMap = subscribedCallbacks.get(action);
                if (hashMap != null && hashMap.size() != 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", action);
                        jsonObject.put("info", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PCSCallback[] temp = hashMap.values().toArray(new PCSCallback[hashMap.values().size()]);

                    for (PCSCallback arg : temp) {
                        arg.sendNext(jsonObject);
                    }
                    Log.d(TAG, "publish,action=" + action);
                } else {
                    Log.d(TAG, "publish no callbacks,action=" + action);
                }
            }
        });
    }

    public void postOnUIThread(Runnable run) {
        uiHandler.post(run);
    }

    public void postOnJSThread(Runnable run) {
        jsHandler.post(run);
    }

    /**
     * The delay is in milliseconds, as it feeds sendMessageDelayed. Storing the timer under its
     * callback id is what lets clearTimer and the handler find it later.
     */
    public void setTimer(long time, PCSCallback callback, boolean needRepeat) {
        TimerInfo timerInfo = new TimerInfo();
        timerInfo.callback = callback;
        timerInfo.time = time;
        timerInfo.msgId = needRepeat ? MSG_ID_INTERVAL : MSG_ID_TIMEOUT;

        timers.put(callback.getCallbackId(), timerInfo);

        Message msg = Message.obtain(jsHandler, timerInfo.msgId, timerInfo);
        jsHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Removing the entry also stops an interval whose message is already being handled, since the
     * handler re-arms only while the entry exists.
     */
    public void clearTimer(String callbackId) {
        TimerInfo timerInfo = timers.remove(callbackId);
        if (timerInfo != null)
            jsHandler.removeMessages(timerInfo.msgId, timerInfo);
    }

    private void clearTimers() {
        for (TimerInfo timerInfo : timers.values()) {
            jsHandler.removeMessages(timerInfo.msgId, timerInfo);
        }
        timers.clear();
    }

    /**
     * Always asynchronous. Arguments become [hostId, method, ...args] for the JS dispatcher
     * callPCMethod; e.g. ("onLoad") gives [host0, "onLoad"]. The host id is read now, on the
     * calling thread.
     */
    @Override
    public void callControllerMethod(String method, Object... args) {
        final Object[] nArgs = new Object[args.length + 2];
        nArgs[0] = getHostId();
        nArgs[1] = method;
        if (args.length > 0)
            System.arraycopy(args, 0, nArgs, 2, args.length);

        postOnJSThread(new Runnable() {
            @Override
            public void run() {
                invokeMethod("callPCMethod", nArgs);
            }
        });
    }

    /**
     * Unlike invokeMethod, this calls the engine directly on the calling thread, with no JS-thread
     * hop and without setting currentHost. A JS failure is reported and yields an empty Value.
     */
    public Value callback(final String callbackId, final JSONObject status, final JSONObject data) {
        String anchorName = anchorEntry.wrapInvokeMethodProcess("callback", callbackId, status, data);
        anchorEntry.start(anchorName);
        Object[] nArgs = new Object[]{getHostId(), callbackId, status, data};
        Value result;
        try {
            result = jsEngine.invokeMethod("callback", nArgs);
        } catch (Exception e) {
            handleException(e, callbackId, status, data);
            result = new Value();
        }
        anchorEntry.end(anchorName);
        return result;
    }

    /**
     * Returns the JS result only when called on the JS thread; from any other thread invokeMethod
     * queues the call and returns an empty Value.
     */
    @WorkerThread
    public Value syncCallControllerMethod(String method, Object... args) {
        final Object[] nArgs = new Object[args.length + 2];
        nArgs[0] = getHostId();
        nArgs[1] = method;
        if (args.length > 0)
            System.arraycopy(args, 0, nArgs, 2, args.length);

        return invokeMethod("callPCMethod", nArgs);
    }

    /**
     * Native data is injected even if loading the controller code failed; a null data becomes an
     * empty object, so JS receives an object either way.
     */
    private void syncCreateController(String content, JSONObject option, JSONObject data) {
        anchorEntry.start("controller_create");
        try {
            jsEngine.loadJSCode(jsEngine.generateCreatePCCode(getHostId(), content, option), TextUtils.isEmpty(alias) ? "unknown" : alias);
        } catch (Exception e) {
            handleException(e, option);
        }

        if (data == null) {
            data = new JSONObject();
        }

        syncCallControllerMethod("injectNativeData", data);
        anchorEntry.end("controller_create");
    }

    /**
     * On the JS thread, creation finishes before the caller continues; otherwise it is queued, and
     * the timing anchor is prepared on the calling thread first.
     */
    private void createController(final String content, final JSONObject option, final JSONObject data) {
        anchorEntry.prepare("controller_create");
        if (inJSThread()) {
            syncCreateController(content, option, data);
        } else {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    syncCreateController(content, option, data);
                }
            });
        }
    }

    private void syncDestroyController() {
        anchorEntry.start("controller_destroy");
        invokeMethod("destroyPC", getHostId());
        anchorEntry.end("controller_destroy");
    }

    /**
     * Makes the same inline-or-post choice as createController.
     */
    private void destroyController() {
        anchorEntry.prepare("controller_destroy");
        if (inJSThread()) {
            syncDestroyController();
        } else {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    syncDestroyController();
                }
            });
        }
    }

    /**
     * This check drives every inline-or-post choice in this class.
     */
    protected boolean inJSThread() {
        return Looper.myLooper() == jsEngine.getJSLooper();
    }

    protected boolean inMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Off the JS thread it re-posts itself and returns an empty Value at once, so callers that
     * need the result must already be on the JS thread. On the JS thread,
     * PCSHostManager.currentHost refers to this wrapper only while the engine call runs.
     */
    private Value invokeMethod(final String method, final Object... args) {
        final String anchorName = anchorEntry.wrapInvokeMethodProcess(method, args);
        anchorEntry.prepare(anchorName);
        Value result;
        if (!inJSThread()) {
            postOnJSThread(new Runnable() {
                @Override
                public void run() {
                    anchorEntry.start(anchorName);
                    invokeMethod(method, args);
                    anchorEntry.end(anchorName);
                }
            });
            result = new Value();
        } else {
            PCSHostManager.currentHost = new WeakReference<>(this);
            anchorEntry.start(anchorName);
            try {
                result = jsEngine.invokeMethod(method, args);
            } catch (Exception e) {
                // args arrives as one Object[], and handleException flattens it into the report.
                handleException(e, method, args);
                result = new Value();
            } finally {
                anchorEntry.end(anchorName);
            }
            PCSHostManager.currentHost.clear();
        }
        return result;
    }

    /**
     * Reuses the original option and data with new code under the same host id; subscriptions and
     * timers are not reset here.
     */
    public void reCreate(String js) {
        createController(js, option, data);
    }

    public String getJSContent() {
        return content;
    }


    /**
     * Holds the wrapper weakly, so queued posts and timers do not keep it reachable; messages that
     * arrive after it is collected are ignored.
     */
    private static class JSHandler extends Handler {

        final WeakReference<PCSHostWrapper> ref;

        JSHandler(Looper looper, PCSHostWrapper controller) {
            super(looper);
            ref = new WeakReference<PCSHostWrapper>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            PCSHostWrapper host = ref.get();
            if (host == null)
                return;
            switch (msg.what) {
                case MSG_ID_TIMEOUT: {
                    TimerInfo info = (TimerInfo) msg.obj;
                    // A timeout fires once: its entry is removed before sendSuccess.
                    host.timers.remove(info.callback.getCallbackId());
                    info.callback.sendSuccess(null);
                    break;
                }
                case MSG_ID_INTERVAL: {
                    TimerInfo info = (TimerInfo) msg.obj;
                    // An interval re-arms with the same TimerInfo only while its entry remains, so
                    // clearTimer or reset stops it even after its message was dequeued.
                    if (host.timers.get(info.callback.getCallbackId()) != null) {
                        info.callback.sendNext(null);
                        Message newMsg = Message.obtain(this, MSG_ID_INTERVAL, info);
                        sendMessageDelayed(newMsg, info.time);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

}
