// Stand-in for the vendor data-service library: a plain http request value.
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BasicHttpRequest implements HttpRequest {

    private final String url;
    private final String method;
    private final InputStream input;
    private final List<NameValuePair> headers;

    public BasicHttpRequest(String url, String method, InputStream input) {
        this(url, method, input, null);
    }

    /**
     * headers may be null for none.
     */
    public BasicHttpRequest(String url, String method, InputStream input, List<? extends NameValuePair> headers) {
        this.url = url;
        this.method = method;
        this.input = input;
        this.headers = headers == null ? null : new ArrayList<NameValuePair>(headers);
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
        return headers;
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
