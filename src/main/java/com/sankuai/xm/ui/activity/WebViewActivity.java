/*
 * Shows a web page inside the app, opening the link passed in the launching Intent and offering
 * back, forward and refresh buttons. onCreate reads the title and link extras and builds the title
 * bar. initView then configures the WebView before the nested PCMSHelper is given that WebView and
 * asked to open the link. Every later in-page navigation goes through
 * XMWebViewClient.shouldOverrideUrlLoading into handleUrl. handleUrl sends tel, mailto and geo
 * links to other apps and passes all other links back to PCMSHelper.checkUrl, which loads them
 * itself, so the WebView never follows a link on its own. Page start and finish callbacks lock and
 * unlock the toolbar and read the URL's visibility flags, while the chrome client keeps the title
 * and progress bar current.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.meituan.SafeWebView;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.base.util.HashUtils;
import com.sankuai.xm.ui.titlebar.NNormalTitleBar;
import com.sankuai.xm.ui.util.ReflectUtils;

import java.net.URLEncoder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, DownloadListener {

    /**
     * Fallback title from the Intent, reused whenever a page reports an empty title.
     */
    private String title;
    private PCMSHelper mPCMSHelper;
    private View titlebarRootView;
    protected NNormalTitleBar titleBar;
    private ProgressBar progressBar;
    private SafeWebView webView;
    public static final String KEY_ID = "message_id";
    public static final String KEY_LINK = "link_url";
    public static final String KEY_BODY_TYPE = "body_type";
    public static final String KEY_TITLE = "title";
    public static final String HOST_URL = "www.shop.example";
    public static final String HEADER_KEY_CLIENT_AGENT = "Client-Agent";
    public static final String HEADER_CLIENT_AGENT_PREFIX = "XM/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra(KEY_TITLE);
        String link = getIntent().getStringExtra(KEY_LINK);
        setContentView(R.layout.chat_activity_webview);
        // The same toolbar view is fetched twice: as a ViewGroup to host the title bar, and as a
        // plain View whose visibility showTitleBarAndToolBar switches.
        ViewGroup root = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titlebarRootView = findViewById(R.id.fragment_toolbar);
        titleBar = new NNormalTitleBar(this, root);
        titleBar.setTitle(title);
        titleBar.setBackImage(R.drawable.webview_ic_title_back);
        titleBar.setTitleTextColor(R.color.black);
        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        // The progress bar starts hidden; onProgressChanged shows it once a load reports progress
        // below 100.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // initView must run before PCMSHelper is built, because the helper keeps the webView field
        // and that field is only assigned in initView.
        initView();
        mPCMSHelper = new PCMSHelper(this, webView);
        mPCMSHelper.checkUrl(link);
    }

    /**
     * URL of the last page that finished loading, written in onPageFinished.
     */
    String currentUrl;

    private void initView() {
        ImageView refreshImage;
        ImageView backImage;
        ImageView forwardImage;

        refreshImage = (ImageView) findViewById(R.id.refresh);
        backImage = (ImageView) findViewById(R.id.go_back);
        forwardImage = (ImageView) findViewById(R.id.go_forward);
        webView = (SafeWebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and wide viewport with overview mode let mobile pages run and
        // fit the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.setDownloadListener(this);
        webView.setWebViewClient(new XMWebViewClient());
        webView.setWebChromeClient(new XMWebChromeClient());
        refreshImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        forwardImage.setOnClickListener(this);
        // Back and forward start disabled because there is no history yet; enableOperations
        // updates them after each page finishes.
        backImage.setEnabled(false);
        forwardImage.setEnabled(false);
    }

    /**
     * Visibility of each bar depends on its query parameter: absent or "1" shows it, and any other
     * value hides it. So "?titlebarVisible=0&toolbarVisible=1" hides only the title bar, and
     * "titlebarVisible=true" also hides it. Opaque URIs such as "mailto:x" make getQueryParameter
     * throw, which the catch absorbs and leaves both bars as they were.
     */
    private void showTitleBarAndToolBar(String url) {
        try {
            Uri uri = Uri.parse(url);
            String titlebarVisible = uri.getQueryParameter("titlebarVisible");
            String toolbarVisible = uri.getQueryParameter("toolbarVisible");
            if (getTitleBarVisible(titlebarVisible)) {
                titlebarRootView.setVisibility(View.VISIBLE);
            } else {
                titlebarRootView.setVisibility(View.GONE);
            }
            if (getToolbarVisible(toolbarVisible)) {
                setToolBarShowing(true);
            } else {
                setToolBarShowing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class XMWebViewClient extends WebViewClient {
        /**
         * True between onPageStarted and onPageFinished, so shouldInterceptRequest leaves m3u8
         * requests alone while a page is loading.
         */
        private boolean isLoading = false;

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            isLoading = true;

            super.onPageStarted(view, url, favicon);
            // Buttons are locked while a page loads and unlocked in onPageFinished, where
            // canGoBack and canGoForward reflect the new history.
            disableOperations();
            showTitleBarAndToolBar(url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            enableOperations();
            currentUrl = url;

            isLoading = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true stops the WebView from loading the URL itself. checkUrl always
            // returns true and reloads the URL through openUrl, so false only comes back when a
            // tel, mailto or geo intent fails to start.
            return handleUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // An http(s) URL ending in "m3u8" requested after a page has finished is also handed
            // to an external player as an audio/x-mpegurl ACTION_VIEW intent. The request is still
            // passed to the default handling below.
            if (!isLoading && !TextUtils.isEmpty(url) &&
                    (url.endsWith("m3u8") && url.startsWith("http"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/x-mpegurl");
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Maps screen density to a zoom density: low dpi gives CLOSE, medium gives MEDIUM, high gives
     * FAR, and any other value (for example xhdpi) keeps the MEDIUM default.
     */
    private WebSettings.ZoomDensity getZoomDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        WebSettings.ZoomDensity densityValue = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                densityValue = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityValue = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityValue = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }

        return densityValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SafeWebView wv = (SafeWebView) findViewById(R.id.webview);
        if (wv != null) {
            // The WebView's own onResume is invoked by name through ReflectUtils rather than
            // called directly, after checking that the view still exists.
            ReflectUtils.reflectInvokeNoException(wv, "onResume", null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SafeWebView wv = (SafeWebView) findViewById(R.id.webview);
        if (wv != null) {
            ReflectUtils.reflectInvokeNoException(wv, "onPause", null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and its children are removed before destroy(),
        // and super.onDestroy runs only after that teardown.
        SafeWebView wv = (SafeWebView) findViewById(R.id.webview);
        if (wv != null) {
            ViewGroup vg = (ViewGroup) wv.getParent();
            if (vg != null) {
                vg.removeView(wv);
            }
            wv.removeAllViews();
            wv.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // This looks up the WebView by id rather than using the field; both refer to the
        // R.id.webview view set in initView.
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        int viewId = v.getId();
        if (R.id.go_back == viewId) {
            webView.goBack();
        } else if (R.id.go_forward == viewId) {
            webView.goForward();
        } else if (R.id.refresh == viewId) {
            webView.reload();
        }
    }

    private void disableOperations() {
        findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
        findViewById(R.id.go_back).setEnabled(false);
        findViewById(R.id.go_forward).setEnabled(false);
        // The title bar's right button is also locked during loading and unlocked in
        // enableOperations.
        titleBar.setRightTextButtonEnable(false);
    }

    private void setToolBarShowing(boolean isshowing) {
        if (isshowing) {
            findViewById(R.id.bottom_tab).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottom_tab).setVisibility(View.GONE);
        }
    }


    private boolean getTitleBarVisible(String titleVisibleParam) {
        return titleVisibleParam == null || titleVisibleParam.equals("1");
    }

    private boolean getToolbarVisible(String toolbarVisibleParam) {
        return toolbarVisibleParam == null || toolbarVisibleParam.equals("1");
    }

    private void enableOperations() {
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        SafeWebView webView = (SafeWebView) findViewById(R.id.webview);
        if (webView.canGoBack()) {
            findViewById(R.id.go_back).setEnabled(true);
        } else {
            findViewById(R.id.go_back).setEnabled(false);
        }
        if (webView.canGoForward()) {
            findViewById(R.id.go_forward).setEnabled(true);
        } else {
            findViewById(R.id.go_forward).setEnabled(false);
        }
        titleBar.setRightTextButtonEnable(true);
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimetype, final long contentLength) {
        // Every non-empty download URL except an http(s) ".m3u8" URL is opened with ACTION_VIEW;
        // the m3u8 case is left to shouldInterceptRequest.
        if (!TextUtils.isEmpty(url) && (!url.endsWith("m3u8") || !url.startsWith("http"))) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private boolean handleUrl(final String url) {
        boolean isHandled = false;

        // The geo prefix only matches links written as "geo:0,0?q=…", so other geo forms fall
        // through to checkUrl.
        if (url.startsWith("tel:") || url.startsWith("mailto:") ||
                url.startsWith("geo:0,0?q=")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url)));
                isHandled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isHandled = mPCMSHelper.checkUrl(url);
        }

        return isHandled;
    }

    /**
     * Keeps the title bar text and the progress bar in step with the page.
     */
    private class XMWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(final WebView view, final String receiveTitle) {
            if (TextUtils.isEmpty(receiveTitle)) {
                titleBar.setTitle(title);
            } else {
                titleBar.setTitle(receiveTitle);
            }

        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            if (newProgress==100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * Decides how each link is opened. It adds login cookies for the publish host, wraps links
     * that carry AUTH_FLAG in an authentication URL, and hands non-web schemes to other apps. Each
     * web load is posted to the WebView's message queue through openUrl.
     */
    static class PCMSHelper {
        private final static String PUB_URL = "http://publish.example/cms";
        /**
         * The first %s is PUB_URL and the second is the URL-encoded target link.
         */
        private final static String PPSC_URL_TEMPLATE = "%s/content/auth?url=%s";
        /**
         * A link containing this query fragment is opened through the auth endpoint instead of
         * directly.
         */
        private final static String AUTH_FLAG = "&__SAit=1";
        private SafeWebView mWebView;
        private WebViewActivity mWebViewActivity;

        public PCMSHelper(final WebViewActivity webViewActivity, final SafeWebView webview) {
            mWebViewActivity = webViewActivity;
            this.mWebView = webview;
        }

        private boolean checkUrl(final String url) {
            UILog.d("WebViewActivity.checkUrl, " + url);
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith(PUB_URL)) { //发布平台的url可以直接访问
                    UILog.d("WebViewActivity.checkUrl,pub platform's page, open directly");
                    writeCookie(PUB_URL);
                    openUrl(url);
                } else {
                    if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) { //其他schema
                        try {
                            final Intent i = Intent.parseUri(url, 0);
                            // The browsable category is added and component and selector are
                            // cleared, so the parsed Intent can only reach activities that accept
                            // browser links, not a component named in the link.
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            mWebViewActivity.startActivity(i);
                            return true;
                        } catch (Exception e) {
                            UILog.e("webview : " + e.toString());
                        }
                    }
                    if (!url.contains(AUTH_FLAG)) {
                        UILog.d("WebViewActivity.checkUrl,do not need auth, open page directly");
                        openUrl(url);
                    } else {
                        final String encodeUrl = URLEncoder.encode(url);
                        final String tmp = String.format(PPSC_URL_TEMPLATE, PUB_URL, encodeUrl);
                        writeCookie(PUB_URL);
                        openUrl(tmp);
                    }
                }
            }
            return true;
        }

        /**
         * Posting defers loading until the view's message queue runs. The bars are updated from
         * the URL's flags before loadUrl, so they are already set when onPageStarted applies the
         * same flags.
         */
        private void openUrl(final String url) {
            UILog.d("WebViewActivity.openUr,url= " + url);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null && !TextUtils.isEmpty(url)) {
                        mWebViewActivity.showTitleBarAndToolBar(url);
                        mWebView.loadUrl(url);
                    }
                }
            });
        }

        private void writeCookie(final String url) {
            if (!TextUtils.isEmpty(url)) {
                final CookieManager cookieManager = CookieManager.getInstance();
                // The cookie is read before and after writing only to log whether any cookie
                // existed; the value itself is not logged.
                String c = cookieManager.getCookie(url);
                UILog.d("WebViewActivity.writeCookie before,hasCookie: " + !TextUtils.isEmpty(c));
                cookieManager.setAcceptCookie(true);
                setCookie(cookieManager, url);
                c = cookieManager.getCookie(url);
                UILog.d("WebViewActivity.writeCookie after,hasCookie: " + !TextUtils.isEmpty(c));
            }
        }

        /**
         * Five cookies are written for the URL: uid, appId, deviceType fixed at 1, the current
         * time in milliseconds, and a token. The token is the MD5 of the concatenated uid, account
         * cookie and that same time.
         */
        private void setCookie(final CookieManager cookieManager, final String url) {
            if (cookieManager != null && !TextUtils.isEmpty(url)) {

                AccountManager loginMyInfo = AccountManager.getInstance();
                long uid = loginMyInfo.getUid();
                short appid = loginMyInfo.getAppId();
                String cookie = loginMyInfo.getCookie();
                long date = System.currentTimeMillis();
                // The uid, cookie and millisecond time are joined as strings before hashing, so
                // the server can only rebuild the token from the same date value that is sent in
                // the date cookie.
                String token = HashUtils.MD5(uid + cookie + date);
                cookieManager.setCookie(url, String.format("uid=%d", uid));
                cookieManager.setCookie(url, String.format("appId=%d", appid));
                cookieManager.setCookie(url, String.format("deviceType=%d", (byte) 1));
                cookieManager.setCookie(url, String.format("date=%d", date));
                cookieManager.setCookie(url, String.format("token=%s", token));
            }
        }
    }
}
