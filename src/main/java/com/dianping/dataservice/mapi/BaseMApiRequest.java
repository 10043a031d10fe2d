package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DecodingFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The values of a business API request, and the factory methods that build the usual GET and
 * form POST requests.
 */
public class BaseMApiRequest<T> implements MApiRequest<T> {

    public static final String GET = "GET";
    public static final String POST = "POST";

    private final String url;
    private final String method;
    private final InputStream input;
    private final CacheType defaultCacheType;
    /**
     * True when the body should go out encrypted; the service sends every body as it is.
     */
    private final boolean needEncode;
    /**
     * Percentage of these requests that are reported to the network statistics.
     */
    private final int samplePercent;
    private List<NameValuePair> headers;
    /**
     * Milliseconds a cached answer is kept before it is collected; 0 leaves it to the cache type.
     */
    private final long gcTime;
    private final DecodingFactory<T> decoder;

    public BaseMApiRequest(String url, String method, InputStream input, CacheType defaultCacheType,
                           boolean needEncode, int samplePercent, List<NameValuePair> headers, long gcTime,
                           DecodingFactory<T> decoder) {
        this.url = url;
        this.method = method;
        this.input = input;
        this.defaultCacheType = defaultCacheType == null ? CacheType.DISABLED : defaultCacheType;
        this.needEncode = needEncode;
        this.samplePercent = samplePercent;
        this.headers = headers;
        this.gcTime = gcTime;
        this.decoder = decoder;
    }

    public static MApiRequest mapiGet(String url, CacheType defaultCacheType) {
        return new BasicMApiRequest(url, GET, null, defaultCacheType, false, null);
    }

    public static <T> MApiRequest<T> mapiGet(String url, CacheType defaultCacheType, DecodingFactory<T> decoder) {
        return new BasicMApiRequest<T>(url, GET, null, defaultCacheType, false, null, 0L, decoder);
    }

    /**
     * @param forms names and values in turn, sent as a form body
     */
    public static MApiRequest mapiPost(String url, String... forms) {
        return new BasicMApiRequest(url, POST, new MApiFormInputStream(forms), CacheType.DISABLED, false, null);
    }

    public static <T> MApiRequest<T> mapiPost(String url, DecodingFactory<T> decoder, String... forms) {
        return new BasicMApiRequest<T>(url, POST, new MApiFormInputStream(forms), CacheType.DISABLED, false,
                null, 0L, decoder);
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

    /**
     * 0: the service's own timeout.
     */
    @Override
    public long timeout() {
        return 0;
    }

    @Override
    public CacheType defaultCacheType() {
        return defaultCacheType;
    }

    @Override
    public DecodingFactory<T> decoder() {
        return decoder;
    }

    /**
     * Adds to the headers given at construction; null adds nothing.
     */
    @Override
    public void addHeaders(List<NameValuePair> more) {
        if (more == null) {
            return;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (headers != null) {
            list.addAll(headers);
        }
        list.addAll(more);
        headers = list;
    }

    /**
     * Adds the map's entries as headers; null adds nothing.
     */
    public void addHeaders(Map<String, String> more) {
        if (more == null) {
            return;
        }
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : more.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        addHeaders(list);
    }

    @Override
    public String toString() {
        return method + ": " + url;
    }
}
