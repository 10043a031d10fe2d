/*
 * Default strategy. adopt refuses offline-sourced fixes and passes live ones at once. Cached fixes
 * must be younger than markValid for the "mark" provider, or cacheValid (15000 ms) for any other.
 * goodEnough treats a "mark" fix as sufficient. Each check has LocationInfo and MtLocationInfo
 * overloads.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;

/**
 *
 * 默认定位;
 *
 */

public class Normal extends BaseLocationStrategy {

    /**
     * cacheValid is assigned after super, so it overrides any value the base constructor sets.
     */
    public Normal() {
        super(LocationLoaderFactory.LoadStrategy.normal);
        cacheValid = 15000L;
    }

    public Normal(LocationLoaderFactory.LoadStrategy strategy) {
        super(strategy);
        cacheValid = 15000L;
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        // 离线定位结果不采用
        if (locationInfo.location != null) {
            Bundle bundle = locationInfo.location.getExtras();
            if (bundle != null) {
                String from = bundle.getString("from");
                if ("offline".equals(from)) {
                    return false;
                }
            }
        }
        // Only cached fixes are aged. Example: a cached network fix 10000 ms old passes and one
        // 20000 ms old fails, while a live fix always passes.
        if (locationInfo.isCachedLocation) {
            // A cached fix needs a non-null location, because its provider is read here without a
            // check.
            if ("mark".equals(locationInfo.location.getProvider())) {
                return SystemClock.elapsedRealtime() - locationInfo.locationGotTime < markValid;
            } else {
                return SystemClock.elapsedRealtime() - locationInfo.locationGotTime < cacheValid;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        // Same age rules as the LocationInfo overload, without the check for an offline source.
        if (locationInfo.isCachedLocation) {
            if ("mark".equals(locationInfo.location.getProvider())) {
                return SystemClock.elapsedRealtime() - locationInfo.locationGotTime < markValid;
            } else {
                return SystemClock.elapsedRealtime() - locationInfo.locationGotTime < cacheValid;
            }
        } else {
            return true;
        }
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        // The provider is read without a null check, so location must be set.
        return "mark".equals(locationInfo.location.getProvider());
    }

    @Override
    public boolean goodEnough(MtLocationInfo locationInfo) {
        return "mark".equals(locationInfo.location.getProvider());
    }
}
