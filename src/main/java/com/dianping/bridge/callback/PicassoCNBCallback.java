/*
 * Adapts bridge results to a Picasso callback. Raw callbacks are sorted by their status field and
 * sent as next events, while success, failure and next go straight through. Each path does nothing
 * when the wrapped callback is null.
 */
package com.dianping.bridge.callback;

import com.dianping.picassocontroller.bridge.PCSCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoCNBCallback implements CNBCallback {
    PCSCallback pCSCallback;

    public PicassoCNBCallback(PCSCallback pCSCallback) {
        this.pCSCallback = pCSCallback;
    }

    @Override
    public void callback(JSONObject json, String callbackId) {
        if (pCSCallback != null) {
            try {
                // Status "success" or "1" and status "fail" or "0" both strip "result" and go out
                // as next events, not as success or fail, so {"status":"1","result":"x"} is sent
                // as {"status":"1"}. An object without a status goes out only when result equals
                // "next"; any other object is dropped.
                if (json.has("status") && ("success".equals(json.getString("status")) || "1".equals(json.getString("status")))) {
                    if (json.has("result")) {
                        json.remove("result");
                    }
                    pCSCallback.sendNext(json);
                } else if (json.has("status") && ("fail".equals(json.get("status")) || "0".equals(json.getString("status")))) {
                    if (json.has("result")) {
                        json.remove("result");
                    }
                    pCSCallback.sendNext(json);
                } else if (json.has("result") && "next".equals(json.getString("result"))) {
                    json.remove("result");
                    pCSCallback.sendNext(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void callbackSuccess(JSONObject json) {
        if (pCSCallback != null) {
            pCSCallback.sendSuccess(json);
        }
    }

    @Override
    public void callbackFail(String errMsg) {
        // The failure text is wrapped as {"errMsg": errMsg} before it is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", errMsg);

            if (pCSCallback != null) {
                pCSCallback.sendFail(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callbackNext(JSONObject json) {
        if (pCSCallback != null) {
            pCSCallback.sendNext(json);
        }
    }
}
