package com.dianping.gryphon;

/**
 * Gets the data of GPCache.getDataForKeyAsync.
 */
public interface GetCacheCallback {

    /**
     * @param value the cached data, or null when there is none
     */
    void onGetFinish(GPCache cache, String key, byte[] value);
}
