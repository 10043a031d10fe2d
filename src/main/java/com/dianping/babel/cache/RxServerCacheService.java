package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import java.util.HashMap;

/**
 * Cache of SERVICE requests: an entry is fresh for as long as the max-age in the Cache-Control
 * header stored with it, and never without one.
 */
public class RxServerCacheService extends RxBaseCacheService {

    public RxServerCacheService(ICacheOperate cacheOperate) {
        super(cacheOperate);
    }

    @Override
    protected Response checkCache(Request req, Cache cache) {
        if (cache == null || cache.data == null) {
            return new Response.Builder().statusCode(0).isCache(true).error("error.").build();
        }
        HashMap<String, String> headers = jsonStringToHeaderList(cache.header);
        long dt = System.currentTimeMillis() - cache.time;
        boolean success = dt >= 0 && dt <= maxAge(headers) * 1000L;
        return new Response.Builder().statusCode(0).result(cache.data)
                .headers(headers).isCache(true)
                .lastCacheTime(cache.time)
                .success(success)
                .build();
    }

    /**
     * Seconds from "max-age=N" in the stored cache-control header (names are stored lower-case),
     * 0 without one.
     */
    private static long maxAge(HashMap<String, String> headers) {
        String value = headers == null ? null : headers.get("cache-control");
        if (value != null) {
            for (String part : value.split(",")) {
                part = part.trim();
                if (part.startsWith("max-age=")) {
                    try {
                        return Long.parseLong(part.substring("max-age=".length()));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
