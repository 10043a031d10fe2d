package com.dianping.titans.js.jshandler;

import android.view.View;

import com.dianping.titans.ui.ITitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts a button (args "text" or "icon", "disable") at a place of the title bar (args "position":
 * LL, LR, RL or RR, RR by default); a tap answers the page with {"status": "action"}. The host
 * calls setTitleButton() again after it replaces its title bar.
 */
public class SetTitleButtonJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        setTitleButton();
    }

    public void setTitleButton() {
        ITitleBar titleBar = jsHost().getTitleBarHost();
        if (titleBar == null) {
            jsCallbackErrorMsg("no title bar");
            return;
        }
        String text = jsBean().argsJson.optString("text");
        String icon = jsBean().argsJson.optString("icon");
        boolean disable = jsBean().argsJson.optBoolean("disable", false);
        String position = jsBean().argsJson.optString("position", "RR");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", STATUS_ACTION);
                } catch (JSONException e) {
                }
                jsCallback(ret);
            }
        };
        if ("LL".equalsIgnoreCase(position)) {
            titleBar.setLLButton(text, icon, disable, listener);
        } else if ("LR".equalsIgnoreCase(position)) {
            titleBar.setLRButton(text, icon, disable, listener);
        } else if ("RL".equalsIgnoreCase(position)) {
            titleBar.setRLButton(text, icon, disable, listener);
        } else {
            titleBar.setRRButton(text, icon, disable, listener);
        }
        jsHost().putJsHandler(this);
        jsCallback();
    }
}
