/*
 * A decorator that forwards every MApiRequest call to the request it wraps. Subclasses override
 * only what they change, such as the url or the headers, and the rest behaves like the original.
 */
package com.dianping.serviceimpl.data;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;

import java.io.InputStream;
import java.util.List;

/**
 * A request that passes everything on to the one it wraps; subclasses change what they need.
 */
public class WrapperMApiRequest implements MApiRequest {

    /**
     * Fixed at construction; every call that is not overridden goes to this request.
     */
    private final MApiRequest request;

    public WrapperMApiRequest(MApiRequest request) {
        this.request = request;
    }

    @Override
    public String url() {
        return request.url();
    }

    @Override
    public String method() {
        return request.method();
    }

    @Override
    public InputStream input() {
        return request.input();
    }

    @Override
    public List<NameValuePair> headers() {
        return request.headers();
    }

    @Override
    public long timeout() {
        return request.timeout();
    }

    @Override
    public CacheType defaultCacheType() {
        return request.defaultCacheType();
    }

    @Override
    public DecodingFactory decoder() {
        return request.decoder();
    }

    @Override
    public void addHeaders(List headers) {
        // Headers are added to the wrapped request, so its headers() and this one's both show
        // them.
        request.addHeaders(headers);
    }

    @Override
    public String toString() {
        // Forwarded so that logs print the original request rather than the wrapper.
        return request.toString();
    }
}
