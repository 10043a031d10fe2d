package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a failed server answer: {"message": "..."}.
 */
public class SdkErrorMessage {
    private String mMessage = "";

    public void deserializeJson(String json) throws JSONException {
        mMessage = new JSONObject(json).optString("message", "");
    }

    public String getMessage() {
        return mMessage;
    }
}
