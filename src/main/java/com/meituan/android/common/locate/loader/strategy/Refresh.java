/*
 * Skips locations cached before this strategy was created. Live fixes pass, and cached ones pass
 * only if they were obtained after createTime. LocationInfo fixes tagged as offline are always
 * refused. goodEnough accepts a "mark" LocationInfo fix and never an MtLocationInfo one.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.common.locate.util.LogUtils;

/**
 *
 * 跳过创建前的缓存位置;
 *
 */

public class Refresh extends BaseLocationStrategy {

    /**
     * Fixed at construction on the elapsedRealtime clock, so each Refresh instance has its own
     * cut-off.
     */
    private final long createTime;

    public Refresh() {
        super(LocationLoaderFactory.LoadStrategy.refresh);
        createTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean adopt(LocationInfo locationInfo) {
        LogUtils.d("Refresh isCachedLocation : " + locationInfo.isCachedLocation);
        LogUtils.d("Refresh locationGotTime : " + locationInfo.locationGotTime + " createTime : " + createTime);
        // The offline check runs first, so an offline fix is refused even when it is live.
        if (locationInfo.location != null) {
            Bundle bundle = locationInfo.location.getExtras();
            if (bundle != null) {
                String from = bundle.getString("from");
                if ("offline".equals(from)) {
                    return false;
                }
            }
        }
        // Example: with createTime 1000, a cached fix got at 900 is refused, one got at 1200
        // passes, and a live fix passes at any time.
        return !locationInfo.isCachedLocation || locationInfo.locationGotTime > createTime;
    }

    @Override
    public boolean adopt(MtLocationInfo locationInfo) {
        LogUtils.d("Refresh isCacheMtLocation : " + locationInfo.isCachedLocation);
        LogUtils.d("Refresh locationGotTime : " + locationInfo.locationGotTime + " createTime : " + createTime);
        return !locationInfo.isCachedLocation || locationInfo.locationGotTime > createTime;
    }

    @Override
    public boolean goodEnough(LocationInfo locationInfo) {
        return "mark".equals(locationInfo.location.getProvider());
    }

    @Override
    public boolean goodEnough(MtLocationInfo locationInfo) {
        // Always false, so no MtLocationInfo fix ever counts as good enough under this strategy.
        return false;
    }
}
