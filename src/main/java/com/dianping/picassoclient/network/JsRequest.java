package com.dianping.picassoclient.network;

import java.util.HashMap;

/**
 * A script download: url, method and the form body and headers sent with it.
 */
public class JsRequest {

    public String url;
    public String method = "GET";
    public HashMap<String, String> body = new HashMap<>();
    public HashMap<String, String> headers = new HashMap<>();

    @Override
    public String toString() {
        return "JsRequest{" + method + " " + url + ", body=" + body + "}";
    }
}
