/*
 * Copies the "content" argument to the system clipboard as plain text labelled "content", then
 * sends an empty success callback.
 */
package com.dianping.base.web.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dianping.titans.js.jshandler.BaseJsHandler;

public class CopyToClipboardJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        final ClipboardManager clipboardManager = (ClipboardManager) jsHost().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // With no JS arguments an empty string is copied, and a missing key also yields "" through
        // optString.
        final String copyContent = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("content");
        clipboardManager.setPrimaryClip(ClipData.newPlainText("content", copyContent));
        jsCallback();
    }
}
