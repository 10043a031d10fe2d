/*
 * Routes each request to one of three cache stores by its default cache type: CRITICAL to c0,
 * SERVICE to the c2 server cache, and every other type to c1. Each store lives in its own
 * directory under the app cache directory and is created only when first needed.
 */
package com.dianping.babel.cache;

import android.content.Context;
import android.util.Log;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

import rx.Observable;

public class RxDPNetworkCacheService implements RxCacheService {
    private static final String TAG = "RxDPNetworkCacheService";
    private Context context;
    private RxBlobCacheService cache0;
    private RxBlobCacheService cache1;
    private RxServerCacheService cache2;

    public RxDPNetworkCacheService(Context context) {
        this.context = context;
    }

    /**
     * Synchronized lazy creation keeps concurrent callers from creating a second instance of the
     * same store.
     */
    private synchronized RxBlobCacheService cache0() {
        if(cache0 == null) {
            cache0 = new RxBlobCacheService(
                    CacheOperateImpl.createInstance(context, "c0"));
        }
        return cache0;
    }
    private synchronized RxBlobCacheService cache1() {
        if(cache1 == null) {
            cache1 = new RxBlobCacheService(
                    CacheOperateImpl.createInstance(context, "c1"));
        }
        return cache1;
    }

    private synchronized RxServerCacheService cache2() {
        if(cache2 == null) {
            cache2 = new RxServerCacheService(
                    CacheOperateImpl.createInstance(context, "c2"));
        }
        return cache2;
    }

    private RxCacheService getCache(Request req) {
        switch(req.defaultCacheType()) {
            // Since c0 holds only CRITICAL entries, which the blob checker never expires, its
            // entries are served regardless of age.
            case CRITICAL: return cache0();
            case SERVICE: return cache2();
            default: return cache1();
        }
    }

    @Override
    public Observable<Response> exec(Request req) {
        return getCache(req).exec(req);
    }

    @Override
    public boolean put(Request key, Response response) {
        return getCache(key).put(key, response);
    }

    @Override
    public void clear() {
        Log.i(TAG, "dpnetwork cache clear");
        // Each accessor creates any store not yet opened, so clearing opens and wipes all three
        // directories.
        cache0().clear();
        cache1().clear();
        cache2().clear();
    }

    @Override
    public void remove(Request key) { getCache(key).remove(key); }
}
