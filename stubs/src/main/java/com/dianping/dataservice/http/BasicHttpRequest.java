// Stand-in for the vendor data-service library: a plain http request value.
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;

import java.io.InputStream;
import java.util.List;

public class BasicHttpRequest implements HttpRequest {

    private final String url;
    private final String method;
    private final InputStream input;

    public BasicHttpRequest(String url, String method, InputStream input) {
        this.url = url;
        this.method = method;
        this.input = input;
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
    public InputStream input() {
        return input;
    }

    @Override
    public List<NameValuePair> headers() {
        return null;
    }

    @Override
    public long timeout() {
        return 0;
    }

    /**
     * True would keep this request out of the network statistics; plain requests are counted.
     */
    public boolean disableCatUpload() {
        return false;
    }

    @Override
    public String toString() {
        return method + ": " + url;
    }
}
