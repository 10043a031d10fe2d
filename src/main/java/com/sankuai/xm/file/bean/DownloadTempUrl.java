package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short-lived url the server hands out to download one file.
 */
public class DownloadTempUrl {
    private String mDownloadUrl = "";

    public void deserializeJson(String json) throws JSONException {
        mDownloadUrl = new JSONObject(json).optString("downloadUrl", "");
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}
