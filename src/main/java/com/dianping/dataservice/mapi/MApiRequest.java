package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.http.HttpRequest;

import java.util.List;

/**
 * A business API request. Its answer is an archive; T is the model the decoder makes of it.
 */
public interface MApiRequest<T> extends HttpRequest {

    /**
     * How the service may answer this request from its cache.
     */
    CacheType defaultCacheType();

    /**
     * Turns the answer's DPObject into T, or null when the caller reads the DPObject itself.
     */
    DecodingFactory<T> decoder();

    /**
     * Adds headers to those the request goes out with; null adds nothing.
     */
    void addHeaders(List<NameValuePair> headers);
}
