/*
 * Shows a single-button modal alert whose message, optional title and button label come from the
 * JS call's arguments. Pressing the button calls jsCallback with no payload, and an inactive host
 * gets jsCallbackError(-1, ...) instead.
 */
package com.dianping.titans.js.jshandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class AlertJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (jsHost().isActivated() == false) {
            jsCallbackError(-1, "internal error");
        } else {
            try {
                String msg = jsBean().argsJson.optString("message");
                String title = jsBean().argsJson.optString("title");
                String button = jsBean().argsJson.optString("button");
                AlertDialog.Builder builder = new AlertDialog.Builder(jsHost().getActivity());
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(msg);
                // An empty or missing "button" argument falls back to the built-in default label.
                if (TextUtils.isEmpty(button)) {
                    button = "确定";
                }
                builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsCallback();

                    }
                });
                // With cancel disabled, the button press is the only way to close the alert, so
                // the page is called back once for each alert shown.
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {

            }
        }
    }
}
