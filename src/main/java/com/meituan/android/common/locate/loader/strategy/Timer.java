/*
 * Periodic strategy that reuses Instant's 15000 ms age filter and zero distance gap, and counts
 * only "mars" fixes as good enough.
 */
package com.meituan.android.common.locate.loader.strategy;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;

/**
 *
 * 定时定位;
 *
 */

public class Timer extends Instant {

    public Timer() {
        super(LocationLoaderFactory.LoadStrategy.timer);
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        // A null info or location gives false instead of throwing.
        if (locationInfo !=null && locationInfo.location !=null) {
            return "mars".equals(locationInfo.location.getProvider());
        }
        return false;
    }
}
