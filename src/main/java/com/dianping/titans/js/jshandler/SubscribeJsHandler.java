package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

/**
 * Subscribes the page to the events of args "action"; each event published later reaches the
 * page under this call's callback with status "action".
 */
public class SubscribeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        if (TextUtils.isEmpty(action)) {
            jsCallbackErrorMsg("ERR_NO_ACTION");
            return;
        }
        jsHost().subscribe(action, this);
        jsCallback();
    }
}
