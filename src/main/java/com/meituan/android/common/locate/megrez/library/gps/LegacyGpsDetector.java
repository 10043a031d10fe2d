/*
 * Watches GPS without requesting it. The constructor registers for passive location updates and
 * GPS status callbacks on the given looper. Each GPS-provider fix is stamped, fed to a
 * fix-interval estimator and an accuracy cache, and forwarded to the base listeners. Each
 * satellite-status event recounts satellites and combines four tests into a usable/unusable
 * verdict. Listeners are told "got" or "lost" only when that verdict changes. When GPS stops with
 * the switch off, all fix state is cleared.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.Utils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 被动方式gps探测器
 *
 */
public class LegacyGpsDetector extends AbsGpsDetector {
    private static final String TAG = "LegacyGpsDetector ";
    private LocationManager mLocationManager;
    /**
     * This holds the elapsed-realtime stamp of the last GPS-provider fix. A value of 0 means no
     * fix since start or since GPS was found switched off, and then the fix-interval test is
     * skipped.
     */
    private long mLastReceiveGpsLocationTime = 0;
    /**
     * This is separate from the base class field of the same name. It feeds the accuracy test in
     * the status listener and is cleared by resetGpsInfo.
     */
    private Location mLastGpsLocation;
    private TimeIntervalEstimater mPassiveGPSGapTimeEstimater = new TimeIntervalEstimater();
    private GpsLocCache mGpsLocCache = new GpsLocCache();
    private Looper looper;

    /**
     * Registration happens at once, so passive fixes start arriving on the given looper as soon as
     * the object exists.
     */
    public LegacyGpsDetector(Context context, Looper looper) {
        mLocationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
        this.looper = looper;
        registerGPS();
    }

    private LocationListener mPassiveGPSListener = new LocationListener() {

        @SuppressWarnings("unused")
        @Override
        public void onLocationChanged(Location loc) {
            // The passive provider delivers fixes from every provider. Only GPS-provider fixes
            // update state and reach listeners.
            if (loc != null && LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
                mLastGpsLocation = loc;
                mLastReceiveGpsLocationTime = SystemClock.elapsedRealtime();
                // The validity check only picks the log message; the fix is stored and forwarded
                // either way.
                if (Utils.isValidInertStartLocation(loc)) {
                    MegrezLogUtils.d(TAG + "record valid start location");
                } else {
                    MegrezLogUtils.d(TAG + "not a valid location,not record");
                }
                // The timestamp and the accuracy are recorded before listeners are notified. The
                // status listener judges fix cadence and relative accuracy from them.
                mPassiveGPSGapTimeEstimater.putTime(SystemClock.elapsedRealtime());
                mGpsLocCache.putLoc(loc);
                notifyNewGPSLocationGot(loc);
                if (MegrezLogUtils.isLogEnable()) {
                    MegrezLogUtils.d(TAG + "onLocationChanged got passiveGPS");
                    StringBuilder sb = new StringBuilder();
                    sb.append("lat:" + loc.getLatitude()).
                            append("lng:" + loc.getLongitude()).
                            append("bearing:" + (loc.hasBearing() ? loc.getBearing() : 0)).
                            append("accuracy:" + (loc.hasAccuracy() ? loc.getAccuracy() : 0));
                    MegrezLogUtils.d(TAG + "onLocationChanged " + sb.toString());
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {

        // isGpsInLosingStatus starts true, so the first notification sent can only be "got".
        // Together with isLastTimeUseGPS, it makes each change of verdict notify once.
        private boolean isNowUseGPS = false;
        private boolean isLastTimeUseGPS = false;
        private boolean isGpsInLosingStatus = true;
        private int mGpsGoodSNRCount = 0;
        private int mGpsFixedCount = 0;
        private int mGpsViewedCount = 0;

        // This clears the outer detector's fix state, so the interval and accuracy tests start
        // fresh once GPS is switched back on.
        public void resetGpsInfo() {
            mLastReceiveGpsLocationTime = 0;
            mLastGpsLocation = null;
            mPassiveGPSGapTimeEstimater.reset();
            mGpsLocCache.reset();
        }

        @Override
        public void onGpsStatusChanged(int event) {
            try {
                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        MegrezLogUtils.d(TAG + " gps event started");
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:

                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        MegrezLogUtils.d(TAG + " gps event stopped");
                        boolean isGpsEnable = false;
                        // If the provider query throws, isGpsEnable stays false and GPS is treated
                        // as switched off.
                        try {
                            isGpsEnable = mLocationManager
                                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch (Exception ex) {
                        }
                        if (!isGpsEnable) {
                            resetGpsInfo();
                            isLastTimeUseGPS = false;
                            mGpsFixedCount = 0;
                            mGpsGoodSNRCount = 0;
                            mGpsViewedCount = 0;
                            if (!isGpsInLosingStatus) {
                                notifyGpsSignalLost();
                                isGpsInLosingStatus = true;
                            }
                            MegrezLogUtils.d(TAG + " gps switch closed");
                        }
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        updateSatelliteInfo();
                        // A satellite update counts as usable only when all four tests pass: at
                        // least 4 satellites used in the fix, at least 4 with SNR above 25, fixes
                        // arriving on cadence, and the last fix's accuracy not ruled bad.
                        boolean isGpsFixNumOK = (mGpsFixedCount >= 4);
                        boolean isGpsGoodSnrCountOK = (mGpsGoodSNRCount >= 4);
                        boolean isGpsIntervalOK = true;
                        boolean isLastGpsAccuracyOK = true;
                        if (mLastGpsLocation != null && mLastGpsLocation.hasAccuracy()) {
                            // Accuracy is only judged when the last fix is worse than 35 m and is
                            // the worst among the cached accuracies. For example, a 40 m fix
                            // against a cache of [10, 12, 40] fails. The same fix against [50, 40]
                            // passes.
                            if (mLastGpsLocation.getAccuracy() > MAX_LOST_GPS_ACCURACY_LIMIT) {
                                // When accuracy is bad, need more strict loc accuracy to judge if
                                // loc is good
                                if (mGpsLocCache.isMaxAccuracyNum(mLastGpsLocation.getAccuracy())) {
                                    isLastGpsAccuracyOK = false;
                                }
                            }
                        }
                        // The next fix must arrive within twice the average gap. With an average
                        // of 1200 ms, 2300 ms of silence still passes but 2400 ms fails. With
                        // fewer than 3 stamps, the limit is 1000 ms, giving 2000 ms.
                        if (mLastReceiveGpsLocationTime != 0) {
                            //经历过至少一个周期才需要判断
                            long limitInterval = 1000L;
                            if (mPassiveGPSGapTimeEstimater.isValid()) {
                                limitInterval = mPassiveGPSGapTimeEstimater.getAvgTimeInterval();
                            }
                            isGpsIntervalOK = SystemClock.elapsedRealtime() - mLastReceiveGpsLocationTime < limitInterval * 2;
                        }
                        isNowUseGPS = isGpsFixNumOK && isGpsGoodSnrCountOK
                                &&isGpsIntervalOK && isLastGpsAccuracyOK ;
                        if (MegrezLogUtils.isLogEnable()) {

                        }
                        // Notifies only on changes of state. A switch-off reset sends "lost" if the
                        // signal was got; otherwise "lost" comes after a usable-then-unusable pair.
                        if (isGpsInLosingStatus && !isLastTimeUseGPS && isNowUseGPS) {
                            notifyGpsSignalGot();
                            isGpsInLosingStatus = false;
                        } else if (!isGpsInLosingStatus && isLastTimeUseGPS && !isNowUseGPS) {
                            notifyGpsSignalLost();
                            isGpsInLosingStatus = true;
                        }
                        // The verdict is saved after the transition test, so the next update
                        // compares against this one.
                        isLastTimeUseGPS = isNowUseGPS;
                        MegrezLogUtils.d(TAG + "after sync,isNowUseGPS:" + isNowUseGPS +
                                " isLastTime:" + isLastTimeUseGPS);
                        break;
                }
            } catch (Throwable t) {
                MegrezLogUtils.log(t);
            }
        }

        @SuppressLint("MissingPermission")
        private void updateSatelliteInfo() {
            try {
                int viewCount = 0;
                int currentfixCount = 0;
                int goodSnrCount = 0;
                // Passing null makes getGpsStatus return a fresh GpsStatus snapshot of the current
                // satellites.
                GpsStatus status = mLocationManager.getGpsStatus(null);
                if (status != null) {
                    Iterator<GpsSatellite> temps = status.getSatellites().iterator();
                    if (temps != null) {
                        try {
                            for (; temps.hasNext(); ) {
                                GpsSatellite temp = temps.next();
                                if (temp == null) {
                                    // a null entry aborts the update, counts stay unchanged
                                    return;
                                } else {
                                    currentfixCount += temp.usedInFix() ? 1 : 0;
                                    viewCount++;
                                    if (temp.getSnr() > 25) {
                                        goodSnrCount++;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                        }
                        // If iteration throws, the inner catch swallows the error and the counts
                        // gathered up to that point are still stored.
                        mGpsViewedCount = viewCount;
                        mGpsGoodSNRCount = goodSnrCount;
                        mGpsFixedCount = currentfixCount;
                    }
                }
            } catch (Throwable t) {
                MegrezLogUtils.log(t);
            }
        }
    };

    /**
     * This holds recent fix accuracies in metres. putLoc drops the oldest only when more than 5
     * are held, so the queue tops out at 6 values.
     */
    private static class GpsLocCache {
        private static final int MAX_VALUE = 5;
        LinkedList<Float> mQueue = new LinkedList<Float>();

        public void putLoc(Location loc) {
            if (loc != null && loc.hasAccuracy()) {
                if (mQueue.size() > MAX_VALUE) {
                    mQueue.removeFirst();
                }
                mQueue.addLast(loc.getAccuracy());
            }
        }

        /**
         * The method returns true when accuracy is not smaller than any cached value, so an empty
         * cache also gives true.
         */
        public boolean isMaxAccuracyNum(float accuracy) {
            boolean ret = true;
            for (Float f : mQueue) {
                if (accuracy < f) {
                    ret = false;
                    break;
                }
            }
            return ret;
        }

        public void reset() {
            mQueue.clear();
        }
    }

    /**
     * This keeps elapsed-realtime stamps of recent GPS fixes, with the same trimming as
     * GpsLocCache: at most 6 stamps, giving 5 gaps.
     */
    private static class TimeIntervalEstimater {
        private static final int MAX_VALUE = 5;
        private static final int NUMBER_VALID_TO_ESTIMATE = 3;
        private static final long DEFAULT_GPS_TIME_INTERVAL = 1500;
        LinkedList<Long> mTimeQueue = new LinkedList<Long>();

        public void putTime(long time) {
            if (mTimeQueue.size() > MAX_VALUE) {
                mTimeQueue.removeFirst();
            }
            mTimeQueue.addLast(time);
        }

        /**
         * Three stamps give two gaps, the minimum used for an average.
         */
        public boolean isValid() {
            return mTimeQueue.size() >= NUMBER_VALID_TO_ESTIMATE;
        }

        /**
         * The result is the integer mean of consecutive gaps, floored at 1000. For example, stamps
         * 0, 1000, 2200, 3000 give 3000 / 3 = 1000, and stamps 0, 900, 1700 give 850, which
         * becomes 1000. The status listener checks isValid first, so the 1500 default is not what
         * it uses.
         */
        public long getAvgTimeInterval() {
            long avgInter;
            if (mTimeQueue.size() < NUMBER_VALID_TO_ESTIMATE) {
                avgInter = DEFAULT_GPS_TIME_INTERVAL;
            } else {
                long totalAvg = 0;
                for (int i = 1; i < mTimeQueue.size(); i++) {
                    totalAvg += mTimeQueue.get(i) - mTimeQueue.get(i - 1);
                }
                totalAvg = totalAvg / (mTimeQueue.size() - 1);
                MegrezLogUtils.d(TAG + "totalAvg:" + totalAvg + " size:" + mTimeQueue.size());
                avgInter = totalAvg > 1000 ? totalAvg : 1000;
            }
            return avgInter;
        }

        public void reset() {
            mTimeQueue.clear();
        }
    }

    /**
     * This is in metres, the unit of Location.getAccuracy.
     */
    private static final int MAX_LOST_GPS_ACCURACY_LIMIT = 35;

    @Override
    protected String getTags() {
        return TAG;
    }

    /**
     * The passive provider with a minimum time and distance of 0 delivers every fix that other
     * requesters cause, without starting GPS itself. A failure here is only logged and never
     * retried.
     */
    @SuppressLint("MissingPermission")
    private void registerGPS() {
        try {
            // request for passive GPS updates
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0,
                    0, mPassiveGPSListener,looper);
            // request for gps stats info
            mLocationManager.addGpsStatusListener(mGpsStatusListener);
        } catch (Throwable t) {
            MegrezLogUtils.d(t.getMessage());
        }
    }

    /**
     * This undoes both registrations made by registerGPS; any failure is only logged.
     */
    private void unreigsterGps() {
        try {
            mLocationManager.removeUpdates(mPassiveGPSListener);
            mLocationManager.removeGpsStatusListener(mGpsStatusListener);
        } catch (Throwable t) {
            MegrezLogUtils.d(t.getMessage());
        }
    }

}
