/*
 * Implements the Titans JS host without a page of its own, so JS handlers can run from native
 * code. Handlers are stored by method name, callbacks by callback id and subscriptions by action.
 * Results that handlers return as javascript URLs are parsed in loadJs for a callback id and JSON
 * payload, then delivered to the matching callback. Activity results and destroy are passed to
 * stored handlers, and starting activities goes through the current context. Most page and
 * title-bar members return empty values or do nothing.
 */
package com.dianping.bridge.jshost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.bridge.callback.CNBCallback;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CNBJsHost implements JsHost {
    /**
     * Keyed by callback id: a repeated id replaces the earlier callback, and nothing in this class
     * removes entries.
     */
    private HashMap<String, CNBCallback> CNBCallbackMap = new HashMap<>();
    /**
     * Maps each action name to the one handler subscribed to it; subscribing again to the same
     * action replaces the old handler.
     */
    protected final HashMap<String,JsHandler> mSubscribeJsHandlerMap = new HashMap<>();
    /**
     * Keyed by the handler bean's method name, so a second call to the same method replaces the
     * earlier handler.
     */
    protected final Map<String, JsHandler> mJsHandlerMap = new HashMap<>();
    protected Context context;
    /**
     * While this is null, loadJs skips script evaluation and only routes callbacks.
     */
    WebView mWebView;

    public CNBJsHost() {
    }

    public CNBJsHost(Context context) {
        this.context = context;
    }

    /**
     * Registers this host with the handler factory; pair each call with removeJsHost.
     */
    public void addJsHost() {
        JsHandlerFactory.addJsHost(this);
    }

    public void removeJsHost() {
        JsHandlerFactory.removeJsHost(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void putCNBCallback(String callBackId, CNBCallback callBack) {
        CNBCallbackMap.put(callBackId, callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<Map.Entry<String, JsHandler>> iterator = mJsHandlerMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, JsHandler> entry = iterator.next();
            String key = entry.getKey();
            // Entries with an empty method name are skipped. Every other handler receives every
            // result, whatever its requestCode.
            if (!TextUtils.isEmpty(key)) {
                JsHandler val = entry.getValue();
                val.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onDestroy() {
        Iterator<Map.Entry<String, JsHandler>> iterator = mJsHandlerMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, JsHandler> entry = iterator.next();
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                JsHandler val = entry.getValue();
                val.onDestroy();
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (context != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
        // A context that is not an Activity cannot return a result, so the intent is started
        // plainly and the request code is dropped.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, code);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void loadJs(String url) {
        String callbackId = "";
        String paramsJson = "";
        if (!TextUtils.isEmpty(url)) {
            if (mWebView != null) {
                // From KitKat onward the javascript: prefix is stripped and evaluateJavascript is
                // used, falling back to loadUrl with the original URL if it throws. Older versions
                // always use loadUrl.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String prefix = "javascript:";
                    String js = url;
                    if (url.startsWith(prefix)) {
                        js = url.substring(prefix.length());
                    }

                    try {
                        mWebView.evaluateJavascript(js, null);
                    } catch (Throwable e) {
                        mWebView.loadUrl(url);
                    }
                } else {
                    mWebView.loadUrl(url);
                }
            }
            // Only URLs starting with javascript:window.DPApp are routed to callbacks. The id is
            // the text between the first two single quotes, and the payload runs from the first {
            // to the last }. For example, javascript:window.DPApp.cb('7',{"status":"1"}) gives id
            // 7 and payload {"status":"1"}.
            if (url.startsWith("javascript" +
                    ":window.DPApp")) {
                if (url.startsWith("javascript:") && url.contains("'")) {
                    String[] str = url.split("'");
                    if (str.length > 1) {
                        callbackId = str[1];
                    }
                }
                if (url.startsWith("javascript:") && url.contains("{") && url.contains("}")) {
                    paramsJson = url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1);
                }
                // Both the id and the payload must be non-empty; if the payload is not valid JSON,
                // the callback still runs with an empty object.
                if (!TextUtils.isEmpty(callbackId) && !TextUtils.isEmpty(paramsJson)) {
                    JSONObject json = new JSONObject();
                    try {
                        json = new JSONObject(paramsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CNBCallback CNBCallback = CNBCallbackMap.get(callbackId);
                    if (CNBCallback != null) {
                        CNBCallback.callback(json, callbackId);
                    }
                }
            }
        }
    }

    @Override
    public void post(Runnable runnable) {
        // Runs the runnable immediately on the caller's thread instead of queuing it.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String requestId() {
        return "";
    }

    @Override
    public void ga() {

    }

    @Override
    public JsHandler getJsHandler(String method) {
        return mJsHandlerMap.get(method);
    }

    @Override
    public void putJsHandler(JsHandler jsHandler) {
        mJsHandlerMap.put(jsHandler.jsBean().method, jsHandler);
    }

    @Override
    public void subscribe(String action, JsHandler jsHandler) {
        mSubscribeJsHandlerMap.put(action, jsHandler);
    }

    @Override
    public void unsubscribe(String action) {
        mSubscribeJsHandlerMap.remove(action);
    }

    @Override
    public void publish(String action) {
        // Wraps a bare action as {"action": action} so that it takes the JSON path.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("action", action);
        } catch (JSONException e) {
        }
        publish(jsonData);
    }

    @Override
    public void publish(JSONObject json) {
        try {
            // The passed object is changed in place to carry status "action" and is then delivered
            // to the handler subscribed to its action field; with no subscriber it is dropped.
            json.put("status", "action");
        } catch (JSONException e) {
        }
        JsHandler jsHandler = mSubscribeJsHandlerMap.get(json.optString("action"));
        if (jsHandler != null) {
            jsHandler.jsCallback(json);
        }
    }

    @Override
    public void resetJsHandler() {

    }

    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean processJsBridge) {

    }

    @Override
    public boolean isOnScroll() {
        return false;
    }

    @Override
    public void setOnScroll(boolean isOnScroll) {

    }

    @Override
    public ITitleBar getTitleBarHost() {
        return null;
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {

    }

    @Override
    public TitansUIManager getUIManager() {
        return null;
    }

    @Override
    public void setUIManager(TitansUIManager titansUiManager) {

    }

    @Override
    public void share() {

    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public Handler getMonitorHandler() {
        // Returns a new Handler on each call, bound to the calling thread's Looper.
        return new Handler();
    }

    @Override
    public Activity getActivity() {
        // Casts the context directly, so finish and isActivated expect an Activity or null; any
        // other context throws ClassCastException.
        return (Activity) context;
    }

    @Override
    public String getVersionName() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public TextView getTvUrl() {
        return null;
    }

    @Override
    public FrameLayout getLayVideo() {
        return null;
    }

    @Override
    public LinearLayout getLayWeb() {
        return null;
    }

    @Override
    public boolean isActivated() {
        // Counts as active only while the context is an Activity that is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public boolean isBtnCloseShow() {
        return false;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void doWebMonitor(String url, int tunnel, int code, long flux) {

    }

    @Override
    public void showMask() {

    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public int getWebTimeout() {
        return 0;
    }

    @Override
    public boolean isInWhiteList(String url) {
        return true;
    }

    @Override
    public void hiddenWindow() {
    }

    @Override
    public void getCapture(String type, CaptureJsHandler.BitmapCallbackListener listener) {

    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    @Override
    public void onWebViewTitleReceived(String title) {

    }

    @Override
    public boolean isShowTitlebarOnReceivedError() {
        return false;
    }

    @Override
    public JSONObject getWebViewEnv() {
        return new JSONObject();
    }
}
