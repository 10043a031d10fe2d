package com.dianping.videoview.cache;

import java.io.File;

/**
 * Told how much of a video the proxy has cached.
 */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
