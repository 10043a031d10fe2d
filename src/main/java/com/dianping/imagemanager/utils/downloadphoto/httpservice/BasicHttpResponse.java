/*
 * Holds what DefaultHttpService returns: status code, the saved file's path as the result on
 * success, the first value of each header, and an error that is null only on success.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.util.List;

/**
 * The answer of {@link DefaultHttpService}.
 */
public class BasicHttpResponse implements HttpResponse {

    /**
     * -100 when an IOException stopped the request before a full answer.
     */
    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    private final Object error;

    public BasicHttpResponse(int statusCode, Object result, List<NameValuePair> headers, Object error) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.error = error;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public Object error() {
        return error;
    }
}
