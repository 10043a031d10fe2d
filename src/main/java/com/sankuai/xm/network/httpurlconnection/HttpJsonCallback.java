package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.Request;

import org.json.JSONObject;

/**
 * Callback of an HttpJsonRequest: onSuccess gets the whole JSON answer when its rescode is 0,
 * onFailure the code and message otherwise (HTTP failures included).
 */
public abstract class HttpJsonCallback implements Request.Callback {
    private String mUrl;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void onPreExecute() {
    }

    public abstract void onSuccess(JSONObject result) throws Exception;

    public abstract void onFailure(int code, String message) throws Exception;
}
