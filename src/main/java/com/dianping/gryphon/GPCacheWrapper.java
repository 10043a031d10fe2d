/*
 * Keeps one GPCache per bucket, created lazily on first request, and initialises the DPCache
 * singleton once.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.DPCache;

import java.util.HashMap;

public class GPCacheWrapper {
    private static HashMap<GPCacheBucket, GPCache> bucketCacheHashMap = new HashMap<>();
    static boolean hasInited = false;

    public static GPCache getInstance(GPCacheBucket bucket) {
        // A null bucket falls back to DEFAULT and so shares that bucket's instance.
        if (bucket == null) {
            bucket = GPCacheBucket.DEFAULT;
        }

        GPCache instance = bucketCacheHashMap.get(bucket);
        if (instance == null) {
            instance = new GPCacheImpl(bucket);
            bucketCacheHashMap.put(bucket, instance);
        }
        return instance;
    }

    public static void init(Context context) {
        // The flag makes repeated calls skip both DPCache.init and the category registration.
        if (!hasInited) {
            DPCache.init(context);

            GPCacheBucket[] cacheBuckets = GPCacheBucket.values();
            // Each bucket's subFolder is excluded from DPCache's expired-cache clearing.
            for (GPCacheBucket bucket : cacheBuckets) {
                DPCache.getInstance().addIgnoreCategoryWhileClearExpiredCache(bucket.subFolder);
            }

            hasInited = true;
        }
    }
}
