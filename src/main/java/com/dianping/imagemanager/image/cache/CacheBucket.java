/*
 * Each bucket pairs a retention period in days with a disk size limit that is given in megabytes
 * and stored as bytes.
 */
package com.dianping.imagemanager.image.cache;

public enum CacheBucket {
    DEFAULT(15, 200), ICON(30, 20), HOMEPAGE(15, 20);

    /**
     * 天
     */
    int cacheDayLimit;
    /**
     * bytes
     */
    int maxDiskSize;

    CacheBucket(int cacheDayLimit, int maxDiskSize) {
        this.cacheDayLimit = cacheDayLimit;
        // Two shifts by 10 multiply by 1048576, so DEFAULT's 200 becomes 209715200 bytes.
        this.maxDiskSize = (maxDiskSize << 10) << 10;
    }

    /**
     * 获取当前缓存policy该存储的天数
     */
    public int getCacheDayLimit() {
        return cacheDayLimit;
    }

    /**
     * bytes
     */
    public int getMaxDiskSize() {
        return maxDiskSize;
    }
}
