/*
 * Single-shot strategy that keeps Instant's 15000 ms age limit but prefers the "mars" provider:
 * other providers are accepted only once the fix is over three seconds old.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;

/**
 *
 * 单次定位，优先采用 mars 位置;
 *
 */

public class Accurate extends Instant{

    public Accurate() {
        super(LocationLoaderFactory.LoadStrategy.accurate);
    }


    @Override
    public boolean adopt(LocationInfo locationInfo) {
        // Example: a network fix 2000 ms old is refused and one 4000 ms old is accepted, while a
        // "mars" fix passes at any age below 15000 ms.
        return super.adopt(locationInfo) && ("mars".equals(locationInfo.location.getProvider())
                || SystemClock.elapsedRealtime()-locationInfo.locationGotTime > 3e3);
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        if (locationInfo !=null && locationInfo.location !=null) {
            return "mars".equals(locationInfo.location.getProvider());
        }
        return false;
    }
}
