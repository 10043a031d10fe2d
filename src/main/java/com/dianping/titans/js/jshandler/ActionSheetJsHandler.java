/*
 * Shows a modal list dialog built from the JS call's arguments and reports which entry was picked.
 * exec reads the title, cancel label and selections from jsBean().argsJson and builds the dialog
 * on the host activity. Each click listener sends one jsCallback carrying a selectedIndex, then
 * dismisses the dialog. If the host is not activated, or building the dialog throws, the page gets
 * jsCallbackError(-1, ...) instead.
 */
package com.dianping.titans.js.jshandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionSheetJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // Without an activated host no dialog is built, and the page only receives the error
        // callback.
        if (jsHost().isActivated() == false) {
            jsCallbackError(-1, "internal error");
        } else {
            try {
                String title = jsBean().argsJson.optString("title");
                String cancel = jsBean().argsJson.optString("cancelButton");
                // optJSONArray returns null when "selections" is absent or not an array, so the
                // length() call below throws and the outer catch sends the internal error.
                JSONArray array = jsBean().argsJson.optJSONArray("selections");
                AlertDialog.Builder builder = new AlertDialog.Builder(jsHost().getActivity());
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                final String[] selectionStrs = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    selectionStrs[i] = array.optString(i);
                }
                final JSONObject ret = new JSONObject();
                // An empty or missing "cancelButton" argument falls back to the built-in default
                // label.
                if (TextUtils.isEmpty(cancel)) {
                    cancel = "取消";
                }
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel reports the selection count plus one, so with three
                            // selections it sends 4, which cannot collide with the item indices 0
                            // to 2.
                            ret.put("selectedIndex", selectionStrs.length + 1);
                        } catch (JSONException e) {

                        }
                        jsCallback(ret);
                        dialog.dismiss();
                    }
                });
                builder.setItems(selectionStrs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("selectedIndex", which);
                        } catch (JSONException e) {

                        }
                        jsCallback(ret);
                        dialog.dismiss();
                    }
                });
                // Back presses and outside taps cannot close the dialog, so every close goes
                // through one of the two listeners and sends a callback.
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {
                jsCallbackError(-1, "internal error");
            }
        }
    }
}
