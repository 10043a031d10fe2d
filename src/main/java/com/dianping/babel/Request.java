/*
 * Holds one request's url, method, headers, timeout, body stream and default cache type, all set
 * once in the constructor and never changed. Only url() and defaultCacheType() read them back. The
 * headers map and stream are kept as passed, not copied.
 */
package com.dianping.babel;

import com.dianping.babel.cache.CacheType;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A request as the Babel cache sees it; the url is its cache key.
 */
public class Request implements com.dianping.dataservice.Request {

    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final long timeout;
    private final InputStream input;
    private final CacheType defaultCacheType;

    public Request(String url, String method, HashMap<String, String> headers, long timeout, InputStream input,
                   CacheType defaultCacheType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.timeout = timeout;
        this.input = input;
        this.defaultCacheType = defaultCacheType;
    }

    @Override
    public String url() {
        return url;
    }

    /**
     * Returns the value given to the constructor as it is; nothing here checks it for null.
     */
    public CacheType defaultCacheType() {
        return defaultCacheType;
    }
}
