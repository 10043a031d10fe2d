package com.sankuai.xm.base;

import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * An HttpJsonRequest to the SDK's own servers, sent with the signed-in account in its headers
 * (uid, appid, cookie, device type), read when the request is sent.
 */
public class ElephantAuthRequest extends HttpJsonRequest {

    public ElephantAuthRequest(String url, HttpJsonCallback callback) {
        super(url, callback);
    }

    public ElephantAuthRequest(String url, Map<String, ?> params, HttpJsonCallback callback) {
        super(url, callback);
        setParams(params);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (super.getHeaders() != null) {
            headers.putAll(super.getHeaders());
        }
        AccountManager account = AccountManager.getInstance();
        headers.put("u", String.valueOf(account.getUid()));
        headers.put("ai", String.valueOf(account.getAppId()));
        headers.put("dt", "1");
        if (account.getCookie() != null) {
            headers.put("ck", account.getCookie());
        }
        return headers;
    }
}
