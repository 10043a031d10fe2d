/*
 * Decides by cache type and age whether a cached body is still usable, and wraps it as a cache
 * Response. A false success flag makes the base class evict the entry.
 */
package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;
import com.dianping.nvnetwork.util.DateUtil;

/**
 * 网络缓存服务
 */

public class RxBlobCacheService extends RxBaseCacheService {

    public RxBlobCacheService(ICacheOperate cacheOperate) {
        super(cacheOperate);
    }

    @Override
    protected Response checkCache(Request req, Cache cache) {
        // Starts as expired, so a missing entry or a type outside NORMAL, HOURLY and DAILY counts
        // as expired unless the CRITICAL rule below applies.
        boolean isTimeout = true;
        if(cache!=null && cache.data!=null) {
            if(req.defaultCacheType() == CacheType.NORMAL ||
                    req.defaultCacheType() == CacheType.HOURLY ||
                    req.defaultCacheType() == CacheType.DAILY) {
                long now = System.currentTimeMillis();
                long dt = now - cache.time;
                long today = DateUtil.today(now);    // 上一次的零时
                if (req.defaultCacheType() == CacheType.NORMAL) {
                    // A negative age, from a stored time in the future, also counts as expired.
                    // For example, an entry stored 240000 ms ago is fresh, while one stored 300001
                    // ms ago is not.
                    isTimeout = (dt < 0) || dt > 300000L;    // 超过5分钟
                } else if(req.defaultCacheType() == CacheType.HOURLY) {
                    isTimeout = (dt < 0) || dt > 3600000L;    // 超过1个小时
                } else if(req.defaultCacheType() == CacheType.DAILY) {
                    isTimeout = (dt < 0) || cache.time < today; // 超过0点
                } else throw new RuntimeException("unknown cache type " + req.defaultCacheType());
            }
        }

        // CRITICAL entries never expire: any stored body is returned as a success regardless of
        // age.
        boolean success = !isTimeout || (req.defaultCacheType() == CacheType.CRITICAL && cache!=null && cache.data!=null);

        Response cacheResponse;
        if(cache!=null && cache.data!=null){
            cacheResponse = new Response.Builder().statusCode(0).result(cache.data)
                    .headers(jsonStringToHeaderList(cache.header)).isCache(true)
                    .lastCacheTime(cache.time)
                    .success(success)
                    .build();
        } else {
            // With no entry or no body, the response carries an error and success stays false.
            cacheResponse = new Response.Builder().statusCode(0)
                    .isCache(true)
                    .error("error.")
                    .build();
        }
        return cacheResponse;
    }

}
