/*
 * Shows a modal dialog in the host activity, built from the call's title, message and button
 * labels, and answers the page once a button is tapped.
 */
package com.dianping.titans.js.jshandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dialog with an OK and a cancel button; answers {"ret": true} for OK and {"ret": false} for
 * cancel.
 */
public class ConfirmJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // The dialog needs a live activity; without one the page gets -1 "internal error" at once.
        if (!jsHost().isActivated()) {
            jsCallbackError(-1, "internal error");
            return;
        }
        String title = jsBean().argsJson.optString("title");
        String message = jsBean().argsJson.optString("message");
        String okButton = jsBean().argsJson.optString("okButton");
        String cancelButton = jsBean().argsJson.optString("cancelButton");
        AlertDialog.Builder builder = new AlertDialog.Builder(jsHost().getActivity());
        // An empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Empty or missing labels fall back to the built-in texts of the two buttons.
        builder.setPositiveButton(TextUtils.isEmpty(okButton) ? "确定" : okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(true);
            }
        });
        builder.setNegativeButton(TextUtils.isEmpty(cancelButton) ? "取消" : cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(false);
            }
        });
        // Back presses and outside taps can't close the dialog, so it ends only through a button,
        // and each button sends an answer.
        builder.setCancelable(false);
        builder.show();
    }

    private void answer(boolean ok) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("ret", ok);
        } catch (JSONException e) {
        }
        jsCallback(ret);
    }
}
