/*
 * Keeps a process-wide, in-memory store of reverse-geocoding results keyed by approximate
 * position, reached through a lazily created singleton. Each stored key lives both in a list used
 * for tolerant matching and in a map holding its result. Lookups scan the list for a key within
 * tolerance, then fetch the map entry with that stored key. Both public methods are synchronized
 * on the singleton instance, so puts and gets do not interleave.
 */
package com.meituan.android.common.locate;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationAddressCache {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to threads that skip the lock.
     */
    private static volatile LocationAddressCache mInstance;

    private static CopyOnWriteArrayList<SimpleLoc> mLocationsList = new CopyOnWriteArrayList<>();
    /**
     * SimpleLoc does not override hashCode, so this map finds a key only through the very instance
     * stored; that is why getAddress passes the list element rather than its new probe.
     */
    private static Map<SimpleLoc, AddressResult> mLocationsMap = new HashMap<>();

    // 单例
    private LocationAddressCache() {

    }

    public static LocationAddressCache getInstance() {
        if (mInstance == null) {
            synchronized (LocationAddressCache.class) {
                if (mInstance == null) {
                    mInstance = new LocationAddressCache();
                }
            }
        }
        return mInstance;
    }

    /**
     * A location matching an already stored key under the tolerant equals is ignored, so the first
     * result stored for an area is kept and never replaced.
     */
    public synchronized void putAddress(Location location, AddressResult address) {

        SimpleLoc simpleLocation = new SimpleLoc(location);

        boolean contains = true;
        if (mLocationsList == null || mLocationsList.isEmpty()) {
            mLocationsList.add(simpleLocation);
            mLocationsMap.put(simpleLocation, address);
            return;
        } else {

            for (SimpleLoc loc1 : mLocationsList) {
                if (simpleLocation.equals(loc1)) {
                    contains = false;
                    break;
                }
            }
            if (contains) {
                mLocationsList.add(simpleLocation);
                mLocationsMap.put(simpleLocation, address);
            }

        }

    }

    /**
     * Returns null when no stored key lies within tolerance; on several matches the earliest
     * inserted one wins.
     */
    public synchronized AddressResult getAddress(Location location) {
        SimpleLoc simpleLocation = new SimpleLoc(location);
        AddressResult ar = null;
        for (SimpleLoc loc1 : mLocationsList) {
            if (simpleLocation.equals(loc1)) {
                try {
                    ar = mLocationsMap.get(loc1);
                } catch (Exception e) {
                    LogUtils.log(LocationAddressCache.class, e);
                }
                break;
            }
        }
        return ar;
    }

    static class SimpleLoc {
        private final double lat;
        private final double lng;
        private final float accuracy;

        public SimpleLoc(Location location) {
            // A null location becomes 0, 0 with accuracy 0, so it matches any stored key near that
            // point.
            if (location == null) {
                LogUtils.d("LocationAddressCache SimpleLoc location is null!");
                this.lat = 0;
                this.lng = 0;
                this.accuracy = 0;
            } else {
                this.lat = location.getLatitude();
                this.lng = location.getLongitude();
                this.accuracy = location.getAccuracy();
            }
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        /**
         * 返回经纬度的精度
         */
        public float getAccuracy() {
            return accuracy;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // Example: latitudes 39.90001 and 39.90008 differ by 0.00007 and pass; with equal
            // longitudes, accuracies 20 and 28 differ by 8 and match, while 20 and 31 do not. This
            // equality is not transitive, so list order decides which key a probe matches.
            if (o instanceof SimpleLoc) {
                SimpleLoc loc = (SimpleLoc) o;
                // 经纬度相差小于0.0001且精度相差小于10时认为是同一位置
                if ((isEquals(lat, loc.getLat()) && isEquals(lng, loc.getLng()))
                        && isEquals(accuracy, loc.getAccuracy())) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * 0.0001 double类型精度
         */
        private boolean isEquals(double src, double dest) {
            return Math.abs(src - dest) < 0.0001;
        }

        /**
         * 10 float 类型精度
         */
        private boolean isEquals(float src, float dest) {
            return Math.abs(src - dest) < 10;
        }
    }
}
