/*
 * Accepts only locations obtained strictly after a reference time. That time is taken at
 * construction and can be moved forward with updateLoadTime, so an ongoing load ignores every
 * earlier fix, cached or live.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.util.LogUtils;

/**
 *
 * 单次最新定位;
 * 该策略可以在进展中更新。
 *
 */

public class Newest extends Normal {

    /**
     * Reference point on the elapsedRealtime clock, compared directly with each locationGotTime.
     */
    private long loadTime;

    public Newest() {
        super(LocationLoaderFactory.LoadStrategy.newest);
        loadTime = SystemClock.elapsedRealtime();
    }

    /**
     * Call this when restarting a load, so that fixes gathered before this moment stop qualifying.
     */
    public void updateLoadTime() {
        loadTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + locationInfo.locationGotTime + " isCachedLocation: " +
            locationInfo.isCachedLocation);
        // The comparison is strict, so a fix stamped exactly at loadTime is refused, e.g. loadTime
        // 5000 and locationGotTime 5000 gives false.
        return locationInfo.locationGotTime > loadTime;
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        LogUtils.d("loadTime: " + loadTime + " locationGotTime: " + locationInfo.locationGotTime + " isCacheMtLocation: " +
                locationInfo.isCachedLocation);
        return locationInfo.locationGotTime > loadTime;
    }
}
