/*
 * Holds one offline response: MIME type, encoding, headers, body stream, error code and message,
 * scope and size. Code in the same package sets the fields directly; callers outside it only read
 * them through the getters.
 */
package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

public class OffResponse {

    String mime;
    String encoding;
    Map<String, String> headers;
    InputStream data;
    int err;
    String errMsg;
    String scope;
    long size;

    public String getMime() {
        return mime;
    }

    public String getEncoding() {
        return encoding;
    }

    public int errCode() {
        return err;
    }

    public String errMsg() {
        return errMsg;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getData() {
        return data;
    }

    public String getScope() {
        return scope;
    }

    public long getSize() {
        return size;
    }
}
