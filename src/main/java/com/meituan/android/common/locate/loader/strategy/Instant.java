/*
 * Single-shot strategy that accepts any location younger than cacheValid (15000 ms) and sets
 * gpsDistanceGap to zero.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;

/**
 *
 * 单次定位;
 *
 */

public class Instant extends Normal{

    public Instant() {
        super(LocationLoaderFactory.LoadStrategy.instant);
        gpsDistanceGap = 0;
        cacheValid = 15000L;
    }

    /**
     * Lets subclasses such as Accurate and Timer pass their own strategy value while keeping the
     * same limits.
     */
    public Instant(LocationLoaderFactory.LoadStrategy strategy) {
        super(strategy);
        gpsDistanceGap = 0;
        cacheValid = 15000L;
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        // Only age counts here, not the offline or cached checks of Normal: a fix 14999 ms old
        // passes and one 15000 ms old fails.
        return SystemClock.elapsedRealtime()-locationInfo.locationGotTime < cacheValid;
    }

}
