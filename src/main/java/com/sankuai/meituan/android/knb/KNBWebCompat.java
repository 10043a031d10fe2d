/*
 * Builds and drives one page's web screen for a support Fragment, which must forward its lifecycle
 * in order: onCreate reads the "url" argument, onCreateView inflates the layout, adds a title bar,
 * configures the WebView and registers the delegate as a JS host, onActivityCreated loads the url,
 * and onDestroy unregisters and destroys. Navigations pass through KNBWebViewClient, where an app
 * listener may claim a url first and js-scheme urls become JsHandler runs kept by the delegate.
 * WebHandler and KNBWebSettings are inner views onto the same fields, so changes through them
 * reach the title bar once it exists.
 */
package com.sankuai.meituan.android.knb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.SetTitleButtonJsHandler;
import com.dianping.titans.ui.ComplexButton;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.titans.widget.DefaultTitleBar;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.listener.NeedWrapUrlListener;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.android.knb.listener.OnWebChromeClientListener;

/**
 * The web container of one page: a title bar over a WebView. It loads the "url" argument, hands
 * the page's js://_ calls to their handlers through its delegate (the page's JsHost) and lets the
 * app take over loading and chrome events through listeners.
 */
public class KNBWebCompat {
    /**
     * Name under which a KNBInterface is exposed to page scripts in onCreateView.
     */
    public static final String JS_INTERFACE_NAME = "KNB";

    private final Fragment mFragment;
    /**
     * Built in the constructor with this container and registered as the JsHost from onCreateView
     * to onDestroy; it keeps the handlers dispatchJs creates.
     */
    private KNBWebCompatDelegate mDelegate;
    private Bundle mArguments;
    /**
     * The "url" argument at first, then the url each loadUrl actually loaded, after any analysis
     * params were appended.
     */
    private String mUrl;

    private LinearLayout mLayWeb;
    private FrameLayout mTitleContainer;
    private BaseTitleBar mTitleBar;
    private WebView mWebView;

    private OnAnalyzeParamsListener mOnAnalyzeParamsListener;
    private AbsOnWebClientListener mOnWebClientListener;
    private OnWebChromeClientListener mOnWebChromeClientListener;
    /**
     * Kept so initTitleBar can reattach it to the left button of a newly built or replaced title
     * bar.
     */
    private ComplexButton.PerformClickListener mBackPerformClickListener;
    private TitansUIManager mUIManager = new TitansUIManager();
    private boolean mTitleBarVisible = true;
    /**
     * Both default to off and are copied into WebSettings in onCreateView; the setters below also
     * apply them at once when the WebView exists.
     */
    private boolean mAllowUniversalAccessFromFileURLs = false;
    private boolean mAllowFileAccessFromFileURLs = false;

    private final WebHandler mWebHandler = new WebHandler();
    private final KNBWebSettings mWebSettings = new KNBWebSettings();

    public KNBWebCompat(Fragment fragment) {
        mFragment = fragment;
        mDelegate = new KNBWebCompatDelegate(this);
    }

    /**
     * What the app may do with the page it shows.
     */
    public class WebHandler {
        public void setBackPerformClickListener(ComplexButton.PerformClickListener listener) {
            mBackPerformClickListener = listener;
            // Before onCreateView there is no title bar; initTitleBar applies the stored listener
            // later.
            if (mTitleBar != null) {
                mTitleBar.mButtonLL.setPerformClickListener(listener);
            }
        }

        public String getUrl() {
            // Prefers the url the WebView reports and falls back to the last requested one, for
            // example before the first load.
            if (mWebView != null && mWebView.getUrl() != null) {
                return mWebView.getUrl();
            }
            return mUrl;
        }

        public void loadUrl(String url) {
            KNBWebCompat.this.loadUrl(url);
        }

        public void replaceTitleBar(BaseTitleBar titleBar) {
            KNBWebCompat.this.replaceTitleBar(titleBar);
        }

        public boolean canGoBack() {
            return mWebView != null && mWebView.canGoBack();
        }
    }

    /**
     * Look of the container.
     */
    public class KNBWebSettings {
        public void setUIManager(TitansUIManager uiManager) {
            // A null manager is ignored; a new one restyles the current title bar at once.
            if (uiManager != null) {
                mUIManager = uiManager;
                initTitleBar();
            }
        }

        public TitansUIManager getUIManager() {
            return mUIManager;
        }

        public void invisibleTitleBar() {
            mTitleBarVisible = false;
            // Before onCreateView only the flag is set, and onCreateView then hides the container.
            if (mTitleContainer != null) {
                mTitleContainer.setVisibility(View.GONE);
            }
        }
    }

    public void onCreate(Bundle arguments) {
        // A missing bundle becomes an empty one, so mUrl is null and onActivityCreated loads
        // nothing.
        mArguments = arguments == null ? new Bundle() : arguments;
        mUrl = mArguments.getString("url");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.knb_web_layout, container, false);
        mLayWeb = (LinearLayout) root.findViewById(R.id.lay_web_parent);
        mTitleContainer = (FrameLayout) root.findViewById(R.id.web_title_bar);
        mWebView = (WebView) root.findViewById(R.id.layout_webview);

        mTitleBar = new DefaultTitleBar(root.getContext());
        // The bar is added before initTitleBar so the container's layout params exist when a
        // custom height is set.
        mTitleContainer.addView(mTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleBar();
        if (!mTitleBarVisible) {
            mTitleContainer.setVisibility(View.GONE);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Values given to the setters before the view existed take effect here.
        settings.setAllowUniversalAccessFromFileURLs(mAllowUniversalAccessFromFileURLs);
        settings.setAllowFileAccessFromFileURLs(mAllowFileAccessFromFileURLs);
        String ua = settings.getUserAgentString();
        // Appends the Titans agent to the system one after a space; a null system agent leaves
        // just the Titans part.
        settings.setUserAgentString((ua == null ? "" : ua + " ") + TitansWebManager.ua());
        mWebView.setWebViewClient(new KNBWebViewClient());
        mWebView.setWebChromeClient(new KNBWebChromeClient());
        mWebView.addJavascriptInterface(new KNBInterface(mDelegate), JS_INTERFACE_NAME);
        // Paired with removeJsHost in onDestroy.
        JsHandlerFactory.addJsHost(mDelegate);
        return root;
    }

    /**
     * Loads the page named by the "url" argument, once the app had its say on the listeners.
     */
    public void onActivityCreated() {
        // Runs after onCreateView, so listeners set in between already apply to the first load.
        if (!TextUtils.isEmpty(mUrl)) {
            loadUrl(mUrl);
        }
    }

    public void loadUrl(String url) {
        // Ignored for empty urls and before onCreateView created the WebView.
        if (TextUtils.isEmpty(url) || mWebView == null) {
            return;
        }
        NeedWrapUrlListener wrapUrlListener = KNBWebManager.getNeedWrapUrlListener();
        boolean wrap = wrapUrlListener != null ? wrapUrlListener.needWrapUrl(url)
                : (url.startsWith("http://") || url.startsWith("https://"));
        // Params are appended only when both the url counts and a listener is set.
        if (wrap && mOnAnalyzeParamsListener != null) {
            url = mOnAnalyzeParamsListener.appendAnalyzeParams(url);
        }
        mUrl = url;
        // A new request id is taken before every load, including loads started from WebHandler.
        mDelegate.newRequestId();
        mWebView.loadUrl(url);
    }

    private void initTitleBar() {
        if (mTitleBar == null) {
            return;
        }
        // Ids are set on each call, so a replacement bar carries the same ids as the default one.
        mTitleBar.setId(R.id.web_title_bar_content);
        mTitleBar.mButtonLL.setId(R.id.button_ll);
        int backIcon = mUIManager.getBackIconId();
        // A positive icon id shows the icon; otherwise the back button falls back to a text label.
        // A tap runs onBackPressed.
        mTitleBar.mButtonLL.setFallbackUi(backIcon > 0 ? null : "返回", backIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, true);
        mTitleBar.mButtonLL.setPerformClickListener(mBackPerformClickListener);
        // The other three buttons are reset to empty.
        mTitleBar.mButtonLR.setFallbackUi(null, -1, null, true);
        mTitleBar.mButtonRL.setFallbackUi(null, -1, null, true);
        mTitleBar.mButtonRR.setFallbackUi(null, -1, null, true);
        mTitleBar.setTitlePadding(mUIManager.getTitlePaddingLeft(), mUIManager.getTitlePaddingTop(),
                mUIManager.getTitlePaddingRight(), mUIManager.getTitlePaddingBottom());
        if (mUIManager.getBackgroundDrawable() != null) {
            mTitleBar.setBackgroundDrawable(mUIManager.getBackgroundDrawable());
        }
        // A height of 0 or less keeps the layout's own height.
        if (mUIManager.getTitleHeight() > 0 && mTitleContainer != null) {
            ViewGroup.LayoutParams params = mTitleContainer.getLayoutParams();
            params.height = mUIManager.getTitleHeight();
            mTitleContainer.setLayoutParams(params);
        }
    }

    /**
     * Puts titleBar in place of the present one, keeping the back button and the buttons the
     * page set.
     */
    public void replaceTitleBar(BaseTitleBar titleBar) {
        // Nothing to do for a null bar, the bar already shown, or before onCreateView.
        if (titleBar == null || titleBar == mTitleBar || mTitleContainer == null) {
            return;
        }
        // Read before removal so the title can move to the new bar.
        String title = mTitleBar == null ? null : mTitleBar.getWebTitle();
        mTitleContainer.removeAllViews();
        // A view may have only one parent, so the bar is detached first; addView would throw
        // otherwise.
        if (titleBar.getParent() instanceof ViewGroup) {
            ((ViewGroup) titleBar.getParent()).removeView(titleBar);
        }
        mTitleBar = titleBar;
        mTitleContainer.addView(mTitleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initTitleBar();
        // The old title is copied only when the new bar has none of its own.
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(mTitleBar.getWebTitle())) {
            mTitleBar.setWebTitle(title);
        }
        // Reruns every kept title-button handler so buttons the page set reappear on the new bar.
        for (JsHandler handler : mDelegate.jsHandlers()) {
            if (handler instanceof SetTitleButtonJsHandler) {
                ((SetTitleButtonJsHandler) handler).setTitleButton();
            }
        }
    }

    /**
     * Back in the page's history, or closes the screen at its first page.
     */
    public void onBackPressed() {
        // Steps back in history while there is any; at the first page the hosting activity is
        // finished, and with no activity nothing happens.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Runs a page's bridge call (js://_?method=...) and keeps its handler for later results.
     */
    void dispatchJs(String url) {
        // A url the factory cannot match gives null and is dropped.
        JsHandler jsHandler = JsHandlerFactory.createJsHandler(mDelegate, url);
        if (jsHandler != null) {
            jsHandler.doExec();
            // Stored after running so the delegate can pass later activity results and onDestroy
            // to it.
            mDelegate.putJsHandler(jsHandler);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onDestroy() {
        // Delegate and JS host are released before the WebView is stopped and destroyed; a later
        // loadUrl still finds a non-null mWebView.
        mDelegate.onDestroy();
        JsHandlerFactory.removeJsHost(mDelegate);
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    public void setOnAnalyzeParamsListener(OnAnalyzeParamsListener listener) {
        mOnAnalyzeParamsListener = listener;
    }

    public void setOnWebViewClientListener(AbsOnWebClientListener listener) {
        mOnWebClientListener = listener;
    }

    public void setOnWebChromeClientListener(OnWebChromeClientListener listener) {
        mOnWebChromeClientListener = listener;
    }

    public WebHandler getWebHandler() {
        return mWebHandler;
    }

    public KNBWebSettings getWebSettings() {
        return mWebSettings;
    }

    public void setAllowUniversalAccessFromFileURLs(boolean allow) {
        mAllowUniversalAccessFromFileURLs = allow;
        if (mWebView != null) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(allow);
        }
    }

    public void setAllowFileAccessFromFileURLs(boolean allow) {
        mAllowFileAccessFromFileURLs = allow;
        if (mWebView != null) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(allow);
        }
    }

    public BaseTitleBar getTitleBarHost() {
        return mTitleBar;
    }

    public TitansUIManager getUIManager() {
        return mUIManager;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public LinearLayout getLayWeb() {
        return mLayWeb;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public Activity getActivity() {
        return mFragment == null ? null : mFragment.getActivity();
    }

    public String getUrl() {
        return mWebHandler.getUrl();
    }

    boolean isTitleBarVisible() {
        return mTitleBarVisible;
    }

    private class KNBWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The app listener is asked first; when it returns true the url is neither dispatched
            // nor loaded.
            if (mOnWebClientListener != null && mOnWebClientListener.shouldOverrideUrlLoading(url)) {
                return true;
            }
            // Bridge urls are run as handlers and never loaded.
            if (url != null && url.startsWith(JsHandlerFactory.JS_SCHEME)) {
                dispatchJs(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mTitleBar != null) {
                // Shown on each page start; onPageFinished and onProgressChanged hide it.
                mTitleBar.showProgressBar(true);
            }
            if (mOnWebClientListener != null) {
                mOnWebClientListener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mTitleBar != null) {
                mTitleBar.showProgressBar(false);
                // The document title is used only when the bar has no title yet.
                if (TextUtils.isEmpty(mTitleBar.getWebTitle()) && !TextUtils.isEmpty(view.getTitle())) {
                    mTitleBar.setWebTitle(view.getTitle());
                }
            }
            if (mOnWebClientListener != null) {
                mOnWebClientListener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mOnWebClientListener != null) {
                mOnWebClientListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (mOnWebClientListener != null) {
                mOnWebClientListener.onReceivedSslError(handler, error);
            } else {
                // With no listener every SSL error cancels the load.
                handler.cancel();
            }
        }
    }

    private class KNBWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles starting with "http", such as a bare url, are skipped and the previous title
            // stays.
            if (mTitleBar != null && !TextUtils.isEmpty(title) && !title.startsWith("http")) {
                mTitleBar.setWebTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mTitleBar != null) {
                mTitleBar.setProgress(newProgress);
                // Visible below 100 and hidden at 100.
                mTitleBar.showProgressBar(newProgress < 100);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (mOnWebChromeClientListener != null && mOnWebChromeClientListener.onConsoleMessage(consoleMessage)) {
                return true;
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only on Lollipop and later; returning false leaves the chooser to the WebView's
            // default handling.
            if (mOnWebChromeClientListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return mOnWebChromeClientListener.onShowFileChooser(filePathCallback, fileChooserParams);
            }
            return false;
        }

        // Called by WebViews before 5.0 for <input type=file>.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Every request gets an answer: null when there is no listener or the listener
            // declines.
            if (mOnWebChromeClientListener == null || !mOnWebChromeClientListener.onFileChooser(uploadMsg, acceptType, capture)) {
                uploadMsg.onReceiveValue(null);
            }
        }
    }
}
