/*
 * Implements the JsHost bridge interface mostly by forwarding to a KNBWebCompat, which supplies
 * the activity, fragment, WebView, title bar and page loading. Two maps make up its own state:
 * bridge handlers keyed by method, read by getJsHandler, and subscribers keyed by event action,
 * read by publish. Container lifecycle calls such as onActivityResult and onDestroy fan out to a
 * snapshot of the registered handlers. onDestroy, also reached through resetJsHandler, notifies
 * the handlers and then empties both maps. Debug mode, timeout and the white list come from
 * KNBWebManager's static settings, and a random request id lasts until newRequestId replaces it.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The JsHost of a KNB page: what the bridge handlers of the page reach. Handlers are kept by
 * method so the results of screens they open come back to them; subscribers get the events
 * published to the page.
 */
public class KNBWebCompatDelegate implements JsHost {
    /**
     * Set once in the constructor; every view, activity and navigation call goes through it.
     */
    private final KNBWebCompat mCompat;
    /**
     * One handler per bridge method name, so putting a second handler for the same method drops
     * the first.
     */
    private final Map<String, JsHandler> mJsHandlerMap = new HashMap<String, JsHandler>();
    /**
     * One subscriber per action string; subscribing again under the same action replaces the
     * earlier handler.
     */
    private final Map<String, JsHandler> mSubscribeJsHandlerMap = new HashMap<String, JsHandler>();
    /**
     * Bound to the main looper, so both post() and users of getMonitorHandler() run their work on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Random per delegate and unchanged until newRequestId() is called.
     */
    private String mRequestId = UUID.randomUUID().toString();
    /**
     * Only stored here and handed back by isOnScroll(); nothing in this class acts on it.
     */
    private boolean mOnScroll;

    public KNBWebCompatDelegate(KNBWebCompat compat) {
        mCompat = compat;
    }

    /**
     * Later calls to requestId() see the new UUID, while values read earlier keep the old one.
     */
    void newRequestId() {
        mRequestId = UUID.randomUUID().toString();
    }

    /**
     * Returns a copy so that callers can loop over the handlers while a handler's callback puts or
     * removes handlers in the map.
     */
    List<JsHandler> jsHandlers() {
        return new ArrayList<JsHandler>(mJsHandlerMap.values());
    }

    /**
     * Each registered handler receives every result, whatever its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (JsHandler handler : jsHandlers()) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handlers are notified before the maps are cleared; afterwards getJsHandler gives null for
     * every method and publish reaches no one.
     */
    public void onDestroy() {
        for (JsHandler handler : jsHandlers()) {
            handler.onDestroy();
        }
        mJsHandlerMap.clear();
        mSubscribeJsHandlerMap.clear();
    }

    @Override
    public void startActivity(Intent intent) {
        // The attached fragment is preferred, with the activity as the fallback; when neither
        // exists the intent is dropped without notice.
        Fragment fragment = mCompat.getFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else if (getContext() != null) {
            getContext().startActivity(intent);
        }
    }

    /**
     * Started from the fragment, so the result comes back through KNBWebFragment to the handlers.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment fragment = mCompat.getFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (getActivity() != null) {
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void finish() {
        // Does nothing when the compat has no activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Runs script in the page ("javascript:" may lead).
     */
    @Override
    public void loadJs(String url) {
        WebView webView = getWebView();
        // Script is dropped silently when there is no WebView or the text is empty.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // From KitKat on, evaluateJavascript takes bare script, so "javascript:alert(1)" becomes
        // "alert(1)"; the script's return value is discarded. Older versions go through loadUrl,
        // which needs the prefix, so it is added when absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String js = url.startsWith("javascript:") ? url.substring("javascript:".length()) : url;
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(url.startsWith("javascript:") ? url : "javascript:" + url);
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (runnable != null) {
            // A null runnable is ignored; any other is queued, so it runs later even when posted
            // from the main thread.
            mHandler.post(runnable);
        }
    }

    @Override
    public Context getContext() {
        // The context is the activity itself, so it is null whenever the compat has none.
        return mCompat.getActivity();
    }

    @Override
    public String requestId() {
        return mRequestId;
    }

    @Override
    public void ga() {
    }

    @Override
    public JsHandler getJsHandler(String method) {
        // Null for an unknown method or after onDestroy.
        return mJsHandlerMap.get(method);
    }

    /**
     * Keeps the handler under its method, the newest call of a method in place of older ones.
     */
    @Override
    public void putJsHandler(JsHandler jsHandler) {
        // A handler without a bean or method name has no key and is not kept.
        if (jsHandler == null || jsHandler.jsBean() == null || jsHandler.jsBean().method == null) {
            return;
        }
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
        // Wraps the action as {"action": action}. With a null action, put removes the key, so the
        // lookup in publish(JSONObject) then uses "".
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
        } catch (JSONException e) {
        }
        publish(json);
    }

    /**
     * Hands the event to the page's subscriber of its action, if any.
     */
    @Override
    public void publish(JSONObject json) {
        if (json == null) {
            return;
        }
        // optString gives "" when "action" is missing, so such an event reaches only a subscriber
        // registered under "".
        JsHandler jsHandler = mSubscribeJsHandlerMap.get(json.optString("action"));
        if (jsHandler != null) {
            JSONObject event;
            try {
                // Copied through its text so that adding "status" leaves the caller's object
                // unchanged: {"action":"x","k":1} reaches the handler as
                // {"action":"x","k":1,"status":"action"}. If the copy fails, the event is dropped.
                event = new JSONObject(json.toString());
                event.put("status", "action");
            } catch (JSONException e) {
                return;
            }
            // The callback runs on the calling thread; nothing here posts it to the main thread.
            jsHandler.jsCallback(event);
        }
    }

    @Override
    public void resetJsHandler() {
        // Same effect as onDestroy: every handler is destroyed and both maps are emptied.
        onDestroy();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (getWebView() != null) {
            getWebView().setBackgroundColor(color);
        }
    }

    @Override
    public void loadUrl(String url) {
        mCompat.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Bridge processing is on by default.
        loadUrl(url, additionalHttpHeaders, true);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean processJsBridge) {
        if (processJsBridge && url != null && url.startsWith("js://_")) {
            mCompat.dispatchJs(url);
        } else if (additionalHttpHeaders == null || getWebView() == null) {
            mCompat.loadUrl(url);
        } else {
            getWebView().loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public boolean isOnScroll() {
        return mOnScroll;
    }

    @Override
    public void setOnScroll(boolean isOnScroll) {
        mOnScroll = isOnScroll;
    }

    @Override
    public ITitleBar getTitleBarHost() {
        return mCompat.getTitleBarHost();
    }

    @Override
    public void replaceTitleBar(BaseTitleBar titleBar) {
        mCompat.replaceTitleBar(titleBar);
    }

    @Override
    public TitansUIManager getUIManager() {
        return mCompat.getUIManager();
    }

    @Override
    public void setUIManager(TitansUIManager titansUiManager) {
        // The manager is stored in the compat's web settings, while getUIManager reads it back
        // through the compat.
        mCompat.getWebSettings().setUIManager(titansUiManager);
    }

    @Override
    public void share() {
    }

    @Override
    public void goBack() {
        // Uses the container's back-press handling rather than calling WebView history directly.
        mCompat.onBackPressed();
    }

    @Override
    public Handler getMonitorHandler() {
        // The same main-thread handler used by post().
        return mHandler;
    }

    @Override
    public Activity getActivity() {
        return mCompat.getActivity();
    }

    @Override
    public String getVersionName() {
        // Gives "" without a context or when the package lookup throws; versionName itself may
        // still be null.
        Context context = getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getPackageName() {
        // Gives "" when there is no activity.
        return getContext() == null ? "" : getContext().getPackageName();
    }

    @Override
    public String getTitleText() {
        BaseTitleBar titleBar = mCompat.getTitleBarHost();
        // Gives "" when the compat has no title bar.
        return titleBar == null ? "" : titleBar.getWebTitle();
    }

    @Override
    public String getUrl() {
        return mCompat.getUrl();
    }

    @Override
    public void setUrl(String url) {
        // Setting the URL loads it through the compat rather than just storing it.
        mCompat.loadUrl(url);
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
        return mCompat.getLayWeb();
    }

    @Override
    public boolean isActivated() {
        Activity activity = getActivity();
        // False when there is no activity or the activity is already finishing.
        return activity != null && !activity.isFinishing();
    }

    @Override
    public boolean isBtnCloseShow() {
        return false;
    }

    @Override
    public void setTitle(String title) {
        BaseTitleBar titleBar = mCompat.getTitleBarHost();
        if (titleBar != null) {
            titleBar.setWebTitle(title);
        }
    }

    @Override
    public void doWebMonitor(String url, int tunnel, int code, long flux) {
    }

    @Override
    public void showMask() {
    }

    @Override
    public boolean isDebug() {
        // These three read KNBWebManager's static settings; before init they give false, 0 and
        // false.
        return KNBWebManager.isDebug();
    }

    @Override
    public int getWebTimeout() {
        return KNBWebManager.getWebTimeout();
    }

    @Override
    public boolean isInWhiteList(String url) {
        return KNBWebManager.isInWhiteList(url);
    }

    @Override
    public void hiddenWindow() {
        // Hiding the window finishes the whole activity.
        finish();
    }

    /**
     * A picture of the visible WebView ("screen") or of the page as far as laid out ("page").
     */
    @Override
    public void getCapture(String type, CaptureJsHandler.BitmapCallbackListener listener) {
        WebView webView = getWebView();
        Bitmap bitmap = null;
        // The WebView must exist and be laid out with a nonzero size; otherwise the listener
        // receives null.
        if (webView != null && webView.getWidth() > 0 && webView.getHeight() > 0) {
            int height = webView.getHeight();
            if ("page".equals(type)) {
                // Content height is in CSS pixels and is scaled by density into view pixels: 1000
                // × 3.0 gives 3000, which beats a view height of 1920. Any type other than "page"
                // uses the view height.
                height = Math.max(height, (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density));
            }
            try {
                bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
                webView.draw(new Canvas(bitmap));
            } catch (Throwable e) {
                bitmap = null;
            }
        }
        // The listener is called synchronously, and the bitmap may be null.
        if (listener != null) {
            listener.onBitmapCallback(bitmap);
        }
    }

    @Override
    public WebView getWebView() {
        return mCompat.getWebView();
    }

    @Override
    public JSONObject getResult() {
        return null;
    }

    @Override
    public void onWebViewTitleReceived(String title) {
        setTitle(title);
    }

    @Override
    public boolean isShowTitlebarOnReceivedError() {
        // The title bar stays shown on an error page exactly when it is visible at that moment.
        return mCompat.isTitleBarVisible();
    }

    /**
     * The app's values a page may read (token, city, location, device).
     */
    @Override
    public JSONObject getWebViewEnv() {
        // With no environment, the result is an empty object. A getter returning null leaves out
        // its key, because put with null removes it. An exception from one getter stops the
        // filling but keeps the keys already added.
        JSONObject env = new JSONObject();
        KNBWebManager.IEnvironment environment = KNBWebManager.getEnvironment();
        if (environment != null) {
            try {
                env.put("token", environment.getUserToken());
                env.put("userId", environment.getUserId());
                env.put("cityId", environment.getCityId());
                env.put("cityName", environment.getCityName());
                env.put("locCityId", environment.getLocateCityId());
                env.put("locCityName", environment.getLocateCityName());
                env.put("lat", environment.getLat());
                env.put("lng", environment.getLng());
                env.put("uuid", environment.getUUID());
                env.put("fingerprint", environment.getFingerprint());
                env.put("deviceId", environment.getDeviceId());
                env.put("appId", environment.getKNBAppId());
            } catch (Exception e) {
            }
        }
        return env;
    }
}
