package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every file server answer: {"rescode": 0, "data": {...}}. A rescode other than 0
 * is an error, and then data holds an SdkErrorMessage.
 */
public class SdkServerResult {
    private int mResCode;
    private String mData = "{}";

    public void deserializeJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mResCode = object.getInt("rescode");
        mData = object.optString("data", "{}");
    }

    public boolean hasError() {
        return mResCode != 0;
    }

    public int getResCode() {
        return mResCode;
    }

    public String getData() {
        return mData;
    }
}
