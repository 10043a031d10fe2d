package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The page's chrome events an app may take over; returning true means handled.
 */
public interface OnWebChromeClientListener {
    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    boolean onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
}
