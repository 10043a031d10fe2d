/*
 * The interface between the bridge handlers and the page that hosts them. Handlers send their
 * answers back by handing a script URL to loadJs(). They reach dialogs and screens through
 * getActivity() and startActivity(), and they read and change the title bar through
 * getTitleBarHost() and replaceTitleBar(). Subscriptions pair an action with a handler, and
 * publish() sends events either by action or as a JSON object.
 */
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.js.jshandler.CaptureJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.ui.ITitleBar;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

import java.util.Map;

/**
 * What a JS bridge handler may do with the page that called it: reach its context, open screens,
 * run script in it, change its title bar and send it events.
 */
public interface JsHost {

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    /**
     * BaseJsHandler passes a full "javascript:" URL here for each answer, and that URL calls the
     * page's callback.
     */
    void loadJs(String url);

    void post(Runnable runnable);

    Context getContext();

    String requestId();

    void ga();

    JsHandler getJsHandler(String method);

    /**
     * SetTitleButtonJsHandler registers itself here after it places its button.
     */
    void putJsHandler(JsHandler jsHandler);

    /**
     * SubscribeJsHandler passes itself as the handler for the action.
     */
    void subscribe(String action, JsHandler jsHandler);

    void unsubscribe(String action);

    void publish(String action);

    void publish(JSONObject json);

    void resetJsHandler();

    void setBackgroundColor(int color);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean processJsBridge);

    boolean isOnScroll();

    void setOnScroll(boolean isOnScroll);

    /**
     * May be null; SetTitleButtonJsHandler then answers the page with an error.
     */
    ITitleBar getTitleBarHost();

    void replaceTitleBar(BaseTitleBar titleBar);

    TitansUIManager getUIManager();

    void setUIManager(TitansUIManager titansUiManager);

    void share();

    void goBack();

    Handler getMonitorHandler();

    Activity getActivity();

    String getVersionName();

    String getPackageName();

    String getTitleText();

    String getUrl();

    void setUrl(String url);

    TextView getTvUrl();

    FrameLayout getLayVideo();

    LinearLayout getLayWeb();

    /**
     * When this is false, ConfirmJsHandler answers an error instead of showing its dialog.
     */
    boolean isActivated();

    boolean isBtnCloseShow();

    void setTitle(String title);

    void doWebMonitor(String url, int tunnel, int code, long flux);

    void showMask();

    boolean isDebug();

    int getWebTimeout();

    boolean isInWhiteList(String url);

    void hiddenWindow();

    /**
     * CaptureJsHandler passes "screen" when the call names no type, and it treats a null bitmap as
     * a failed capture.
     */
    void getCapture(String type, CaptureJsHandler.BitmapCallbackListener listener);

    WebView getWebView();

    JSONObject getResult();

    void onWebViewTitleReceived(String title);

    boolean isShowTitlebarOnReceivedError();

    JSONObject getWebViewEnv();
}
