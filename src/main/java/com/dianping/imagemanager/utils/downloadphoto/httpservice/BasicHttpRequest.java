/*
 * Holds the fixed parts of one http request for DefaultHttpService; only the header list can grow
 * after construction, through addHeaders.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain http request: url, method, optional body and headers, and a timeout in ms.
 */
public class BasicHttpRequest implements HttpRequest {

    private final String url;
    private final String method;
    private final InputStream input;
    /**
     * Its own list: the constructor copies the given headers in, so later changes to the caller's
     * list don't reach this request, while headers() hands out this live list.
     */
    private final List<NameValuePair> headers = new ArrayList<>();
    /**
     * DefaultHttpService uses it as both the connect and the read timeout, cast to int.
     */
    private final long timeout;

    public BasicHttpRequest(String url, String method, InputStream input, List<NameValuePair> headers, long timeout) {
        this.url = url;
        // A null method defaults to GET.
        this.method = method == null ? "GET" : method;
        this.input = input;
        if (headers != null) {
            this.headers.addAll(headers);
        }
        this.timeout = timeout;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public void addHeaders(List<NameValuePair> headers) {
        if (headers != null) {
            this.headers.addAll(headers);
        }
    }

    @Override
    public InputStream input() {
        return input;
    }

    @Override
    public long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
