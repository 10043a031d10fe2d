/*
 * Defines the four ways bridge results reach a caller: raw with its id, success, failure message,
 * or next.
 */
package com.dianping.bridge.callback;

import org.json.JSONObject;

public interface CNBCallback {
    public void callback(JSONObject json,String callbackId);

    public void callbackSuccess(JSONObject json);

    public void callbackFail(String errMsg);

    public void callbackNext(JSONObject json);
}
