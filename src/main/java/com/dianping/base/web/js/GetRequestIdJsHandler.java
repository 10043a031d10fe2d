/*
 * Returns the host's request id to JS as requestId, or an empty object when the host has none, so
 * callers must read a missing key as no id.
 */
package com.dianping.base.web.js;

import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestIdJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        JSONObject resultJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(jsHost().requestId())) {
                resultJson.put("requestId", jsHost().requestId());
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        jsCallback(resultJson);
    }

}
