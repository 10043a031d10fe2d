/*
 * Hosts a WebView created in onCreateView and loads the URL from the arguments in onViewCreated,
 * after the base class's onViewCreated has run. getBackground returns 0, so no container
 * background is set. recycle, which the base class calls from onDestroy, destroys the WebView.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meituan.android.yoda.data.Types;
import com.meituan.android.yoda.util.Consts;

/**
 * A help page of the verification (for example where to find the order number), the URL given
 * under Consts.KEY_WEBVIEW_URL.
 */
public class YodaWebViewFragment extends BaseFragment {

    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(inflater.getContext());
        // With a WebViewClient set, links tapped in the page open inside this WebView rather than
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(Consts.KEY_WEBVIEW_URL);
        // Without a URL the WebView stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return Types.CONFIRM_WEBVIEW;
    }

    @Override
    String getCid() {
        return "c_yoda_webview";
    }

    @Override
    void recycle() {
        if (mWebView != null) {
            mWebView.destroy();
            // Nulling the field keeps a second recycle from destroying the same WebView again.
            mWebView = null;
        }
    }
}
