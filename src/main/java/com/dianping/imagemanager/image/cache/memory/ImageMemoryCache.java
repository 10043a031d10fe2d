/*
 * Process-wide bitmap memory cache split into two LRU maps. One map is bounded by total bitmap
 * bytes; the other holds at most 50 entries and serves the ICON bucket. init sizes the
 * byte-bounded map from the device memory class, and any access before init falls back to a 10 MB
 * limit. A lookup tries the requested bucket's map first and then the other. It skips recycled
 * bitmaps, RGB_565 bitmaps when ARGB_8888 is preferred, and animated-source entries unless only a
 * static image is needed. Each lookup reports hit or miss and its timing through sampled
 * monitoring.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dianping.imagemanager.image.cache.CacheBucket;
import com.dianping.imagemanager.utils.MonitorUtils;

public class ImageMemoryCache {

    private static final String TAG = "ImageMemoryCache";

    private static final int DEFAULT_MEMORY_SIZE = 1024 * 1024 * 10;

    private LruCache<String, MemoryCacheEntry> defaultCache;

    private LruCache<String, MemoryCacheEntry> iconCache;

    private boolean isInited = false;

    public static ImageMemoryCache getInstance() {
        return ImageMemoryCacheInnerClass.INSTANCE;
    }

    private static class ImageMemoryCacheInnerClass {
        static final ImageMemoryCache INSTANCE = new ImageMemoryCache();
    }

    private ImageMemoryCache() {
    }

    public void init(Context context) {
        // Only the first effective initialization counts; this is also skipped if an accessor
        // already initialized with the default size.
        if (!isInited) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getMemoryClass is in megabytes, and shifting by 16 gives one sixteenth of it in
                // bytes: a class of 64 yields 4194304.
                int maxMemory = activityManager.getMemoryClass() << 16;
                initMemorySize(maxMemory);
            } catch (Throwable e) {
                // Any failure, including a null context, falls back to 10 MB.
                initMemorySize(DEFAULT_MEMORY_SIZE);
            }
        }
    }

    private void initMemorySize(int maxSize) {
        defaultCache = new LruCache<String, MemoryCacheEntry>(maxSize) {
            // Entries are weighed by bitmap byte count, so maxSize is a byte budget; a null entry
            // or bitmap weighs zero.
            protected int sizeOf(String key, MemoryCacheEntry value) {
                return value == null || value.bitmap == null ? 0 : value.bitmap.getByteCount();
            }
        };

        // No sizeOf override, so this map is bounded by count: 50 bitmaps of any size.
        iconCache = new LruCache<String, MemoryCacheEntry>(50);

        isInited = true;
    }

    private LruCache<String, MemoryCacheEntry> defaultCache() {
        // Calling this before init sets isInited, so a later init call keeps the 10 MB default.
        if (!isInited || defaultCache == null || iconCache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return defaultCache;
    }

    private LruCache<String, MemoryCacheEntry> iconCache() {
        if (!isInited || defaultCache == null || iconCache == null) {
            initMemorySize(DEFAULT_MEMORY_SIZE);
        }
        return iconCache;
    }

    public boolean put(String key, CacheBucket cacheBucket, Bitmap bitmap, boolean isSrcAnimatedImage) {
        if (key == null || bitmap == null) {
            return false;
        }
        MemoryCacheEntry entry = new MemoryCacheEntry();
        entry.bitmap = bitmap;
        entry.isSrcAnimatedImage = isSrcAnimatedImage;

        // Only ICON uses the count-bounded map; DEFAULT, HOMEPAGE and a null bucket share the
        // byte-bounded one.
        if (CacheBucket.ICON == cacheBucket) {
            iconCache().put(key, entry);
        } else {
            defaultCache().put(key, entry);
        }

        return true;
    }

    public Bitmap get(String key, CacheBucket primaryCacheBucket, boolean preferARGB8888, boolean justNeedStaticImage) {
        Bitmap bitmap;
        if (key == null) {
            bitmap = null;

        } else {
            CacheBucket bucket;
            LruCache<String, MemoryCacheEntry> primaryCache;
            LruCache<String, MemoryCacheEntry> secCache;

            // HOMEPAGE and null are treated as DEFAULT for both the lookup order and the metric
            // name.
            if (CacheBucket.ICON == primaryCacheBucket) {
                bucket = CacheBucket.ICON;
                primaryCache = iconCache();
                secCache = defaultCache();
            } else {
                bucket = CacheBucket.DEFAULT;
                primaryCache = defaultCache();
                secCache = iconCache();
            }

            long startTime = System.currentTimeMillis();

            bitmap = getFromCache(key, primaryCache, preferARGB8888, justNeedStaticImage);

            if (bitmap == null) {
                bitmap = getFromCache(key, secCache, preferARGB8888, justNeedStaticImage);
            }

            long costTime = System.currentTimeMillis() - startTime;

            // The name is, for example, memCacheHit.icon; a hit is reported as 200 and a miss as
            // -1.
            String memCacheCommandWord = "memCacheHit." + bucket.toString().toLowerCase();
                    MonitorUtils.monitorInCustomSampling(memCacheCommandWord, bitmap != null ? 200 : -1, 0, 0, (int) costTime, 5, 10 * 1000);
        }

        return bitmap;
    }

    //如果bitmap已经recycled，自动remove该item.
    private Bitmap getFromCache(String key, LruCache<String, MemoryCacheEntry> cache, boolean preferARGB8888, boolean justNeedStaticImage) {
        // LruCache.get refreshes recency even when the checks below then reject the entry.
        MemoryCacheEntry entry = cache.get(key);
        if (entry == null || entry.bitmap == null) {
            return null;
        } else {
            Bitmap bitmap = entry.bitmap;

            if (bitmap.isRecycled()) {
                cache.remove(key);
                return null;

            } else if (preferARGB8888 && bitmap.getConfig() == Bitmap.Config.RGB_565) {
                // The entry stays cached, so a later caller without the ARGB_8888 preference can
                // still use it.
                return null;

            } else if (!justNeedStaticImage && entry.isSrcAnimatedImage) {
                // Entries from animated sources are returned only to callers that ask for a static
                // image.
                return null;

            } else {
                return bitmap;
            }
        }
    }

    public void clear() {
        // The accessors run first, so clearing before init also creates default-sized maps.
        defaultCache().evictAll();
        iconCache().evictAll();
    }
}
