package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.js.JsHandlerFactory;

/**
 * Sends the call's arguments ({"action": ..., more fields}) as an event to every open page.
 */
public class PublishJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (TextUtils.isEmpty(jsBean().argsJson.optString("action"))) {
            jsCallbackErrorMsg("ERR_NO_ACTION");
            return;
        }
        JsHandlerFactory.publish(jsBean().argsJson);
        jsCallback();
    }
}
