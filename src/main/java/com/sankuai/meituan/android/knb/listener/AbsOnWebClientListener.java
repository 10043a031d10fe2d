package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

/**
 * The page's loading events an app may take over. shouldOverrideUrlLoading returns false by
 * default, so the container handles the URL itself; an SSL error is cancelled by default.
 */
public abstract class AbsOnWebClientListener {

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    public void onPageStarted(String url, Bitmap favicon) {
    }

    public void onPageFinished(String url) {
    }

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
