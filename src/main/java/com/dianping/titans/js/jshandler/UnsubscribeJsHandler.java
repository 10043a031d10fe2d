/*
 * Removes the host's subscription for the action in args; it answers an error when the action is
 * empty and success otherwise.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

/**
 * Ends the page's subscription to args "action".
 */
public class UnsubscribeJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String action = jsBean().argsJson.optString("action");
        if (TextUtils.isEmpty(action)) {
            jsCallbackErrorMsg("ERR_NO_ACTION");
            return;
        }
        jsHost().unsubscribe(action);
        jsCallback();
    }
}
