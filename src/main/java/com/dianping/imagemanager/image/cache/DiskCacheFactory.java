/*
 * Holds only a private string constant and has no methods or instance state.
 */
package com.dianping.imagemanager.image.cache;

public class DiskCacheFactory {
    private static final String TAG = "DiskCacheFactory";

}
