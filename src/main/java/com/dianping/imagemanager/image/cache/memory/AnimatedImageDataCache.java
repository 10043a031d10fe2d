/*
 * Process-wide singleton that keeps raw byte arrays in an LRU map keyed by string. Every public
 * method is synchronized, so all callers share one cache safely across threads. A null key is
 * rejected before the map is touched.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

/**
 * 最简单的实现: LRUMap.
 */

public class AnimatedImageDataCache {

    private static final String TAG = "AnimatedImageDataCache";

    /**
     * Without a sizeOf override, LruCache counts entries, so at most five arrays are kept whatever
     * their length.
     */
    private static final int DEFAULT_MEMORY_SIZE = 5;
    private LruCache<String, byte[]> cache;

    public static AnimatedImageDataCache getInstance() {
        return AnimatedImageDataCacheInnerClass.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static class AnimatedImageDataCacheInnerClass {
        static final AnimatedImageDataCache INSTANCE = new AnimatedImageDataCache();
    }

    private AnimatedImageDataCache() {
        initMemorySize(DEFAULT_MEMORY_SIZE);
    }

    private void initMemorySize(int maxSize) {
        cache = new LruCache<String, byte[]>(maxSize);
    }

    private LruCache<String, byte[]> cache() {
        if (cache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return cache;
    }

    public synchronized boolean put(String key, byte[] data) {
        if (key == null) {
            return false;
        }

        // LruCache.put throws NullPointerException for a null value, so null data does not return
        // false.
        cache().put(key, data);

        return true;
    }

    public synchronized byte[] get(String key) {
        if (key == null) {
            return null;
        }

        // A hit also marks the key most recently used, which delays its eviction.
        byte[] rawData = cache().get(key);
        if (rawData == null) {
            cache().remove(key);
            return null;
        }

        return rawData;
    }

    public synchronized void clear() {
        cache().evictAll();
    }
}
