/*
 * Lets OnWebChromeClientListener implementations override only the callbacks they need, since each
 * of these three returns false by default.
 */
package com.sankuai.meituan.android.knb.listener;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public abstract class AbsOnWebChromeClientListener implements OnWebChromeClientListener {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public boolean onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        return false;
    }
}
