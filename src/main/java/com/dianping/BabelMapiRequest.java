/*
 * Adds a separate cache-type field to a basic MApi request, and every constructor only passes its
 * arguments to the superclass. mapiGet_2 builds a GET request that always gives the superclass
 * CacheType.DISABLED. It stores the caller's chosen cache type in the extra field instead, so code
 * reading getBableCacheType sees the requested policy.
 */
package com.dianping;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;

import java.io.InputStream;
import java.util.List;

public class BabelMapiRequest<T> extends BasicMApiRequest {

    public static final String GET = "GET";
    /**
     * Cache policy kept apart from the one given to the superclass; it is null unless set, since
     * no constructor assigns it.
     */
    private CacheType bableCacheType;


    //////////////////////////////////////// 以下是构造函数 ////////////////////////////////////////
    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEnCode, int samplePercent, List nvpList, long gcTime, DecodingFactory decodingFactory) {
        super(url, method, inputStream, cacheType, needEnCode, samplePercent, nvpList, gcTime, decodingFactory);
    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEnCode, List nvpList, long gcTime, DecodingFactory decodingFactory) {
        super(url, method, inputStream, cacheType, needEnCode, nvpList, gcTime, decodingFactory);
    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEnCode, List nvpList, long gcTime) {
        super(url, method, inputStream, cacheType, needEnCode, nvpList, gcTime);
    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEnCode, List nvpList) {
        super(url, method, inputStream, cacheType, needEnCode, nvpList);
    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList, long gcTime, DecodingFactory decodingFactory) {
        super(url, method, inputStream, cacheType, samplePercent, nvpList, gcTime, decodingFactory);

    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList, long gcTime) {
        super(url, method, inputStream, cacheType, samplePercent, nvpList, gcTime);
    }

    public BabelMapiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList) {
        super(url, method, inputStream, cacheType, samplePercent, nvpList);
    }

    public CacheType getBableCacheType() {
        return bableCacheType;
    }

    public void setBableCacheType(CacheType bableCacheType) {
        this.bableCacheType = bableCacheType;
    }

    /**
     * Builds a GET request with no body, no encoding, no extra name-value pairs and a gcTime of 0,
     * using the given decoding factory.
     */
    public static BabelMapiRequest mapiGet_2(String url, CacheType cacheType, DecodingFactory factory) {
        // The superclass always gets DISABLED here, whatever the cacheType argument is.
        BabelMapiRequest request = new BabelMapiRequest(url, BabelMapiRequest.GET, null, CacheType.DISABLED, false, null, 0L, factory);
        // The requested policy is kept only in this field, readable through getBableCacheType.
        request.setBableCacheType(cacheType);
        return request;
    }

}
