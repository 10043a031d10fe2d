package com.sankuai.xm.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page in an off-screen WebView to read its title. Callbacks run on the UI thread.
 */
public class LinkTitleLoader {

    public interface LinkMessageLoadCallBack {
        void onPrepare();

        void onReceivedTitle(String title);

        void onReceivedError();
    }

    private final WebView mWebView;
    private LinkMessageLoadCallBack mCallBack;
    private boolean mFailed;

    @SuppressLint("SetJavaScriptEnabled")
    public LinkTitleLoader(Context context) {
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mFailed = true;
                if (mCallBack != null) {
                    mCallBack.onReceivedError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mFailed && mCallBack != null) {
                    mCallBack.onReceivedTitle(title);
                }
            }
        });
    }

    /**
     * Stops any load in progress, so only the last URL reports.
     */
    public void loadUrl(String url, LinkMessageLoadCallBack callBack) {
        mWebView.stopLoading();
        mCallBack = callBack;
        mFailed = false;
        if (mCallBack != null) {
            mCallBack.onPrepare();
        }
        mWebView.loadUrl(url);
    }
}
