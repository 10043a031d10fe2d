package com.dianping.dataservice.mapi;

import com.dianping.archive.DecodingFactory;
import com.dianping.nvnetwork.Request;

import java.io.InputStream;
import java.util.List;

/**
 * A business API request with the options the service honours: the cache key, fail-over and a
 * last change to the outgoing network request.
 */
public class BasicMApiRequest<T> extends BaseMApiRequest<T> {

    /**
     * Changes the network request built from this one, just before it is sent (to sign it, say).
     */
    public interface ProcessRequestHandler {
        Request processRequest(Request request);
    }

    private String cacheKey;
    private boolean failOver;
    private boolean postFailOver;
    private ProcessRequestHandler processRequestHandler;

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEncode, int samplePercent, List nvpList, long gcTime, DecodingFactory<T> decoder) {
        super(url, method, inputStream, cacheType, needEncode, samplePercent, nvpList, gcTime, decoder);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEncode, List nvpList, long gcTime, DecodingFactory<T> decoder) {
        this(url, method, inputStream, cacheType, needEncode, 100, nvpList, gcTime, decoder);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEncode, List nvpList, long gcTime) {
        this(url, method, inputStream, cacheType, needEncode, 100, nvpList, gcTime, null);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            boolean needEncode, List nvpList) {
        this(url, method, inputStream, cacheType, needEncode, 100, nvpList, 0L, null);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList, long gcTime, DecodingFactory<T> decoder) {
        this(url, method, inputStream, cacheType, false, samplePercent, nvpList, gcTime, decoder);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList, long gcTime) {
        this(url, method, inputStream, cacheType, false, samplePercent, nvpList, gcTime, null);
    }

    public BasicMApiRequest(String url, String method, InputStream inputStream, CacheType cacheType,
                            int samplePercent, List nvpList) {
        this(url, method, inputStream, cacheType, false, samplePercent, nvpList, 0L, null);
    }

    /**
     * The key the answer is cached under; the url when never set.
     */
    public void setCackeKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String cacheKey() {
        return cacheKey != null ? cacheKey : url();
    }

    /**
     * True lets the service send a GET once more when the first try reached no server.
     */
    public void setFailOver(boolean failOver) {
        this.failOver = failOver;
    }

    /**
     * True lets the service send a POST once more when the first try reached no server.
     */
    public void setPostFailOver(boolean postFailOver) {
        this.postFailOver = postFailOver;
    }

    /**
     * Whether a try that reached no server may be repeated, by the request's method.
     */
    public boolean isFailOver() {
        return POST.equalsIgnoreCase(method()) ? postFailOver : failOver;
    }

    public void setProcessRequestHandler(ProcessRequestHandler processRequestHandler) {
        this.processRequestHandler = processRequestHandler;
    }

    public ProcessRequestHandler processRequestHandler() {
        return processRequestHandler;
    }
}
