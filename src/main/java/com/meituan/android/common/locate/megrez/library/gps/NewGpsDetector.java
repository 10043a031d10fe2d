/*
 * Passively watches GPS, retrying registration when location permission is missing. A retry job
 * registers both a passive location listener and a GPS status listener. A watcher re-registers the
 * status listener when its callbacks go quiet. GPS-provider fixes are forwarded to base listeners
 * and keep the latest speed. Each satellite-status event computes the average SNR and the count of
 * strong satellites, and asks GNSSModelApply whether GPS is usable. Listeners hear "got" or "lost"
 * only when that verdict changes.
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
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSModelApply;
import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSSpeedInfo;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.TimerJob;

import java.util.Iterator;

public class NewGpsDetector extends AbsGpsDetector {
    private static final String TAG = "NewGpsDetector ";
    private LocationManager mLocationManager;
    private GpsStatusChangeDetector mGpsStatusDetector;
    /**
     * These follow the same transition rules as the other detector: "got" only from the losing
     * state after an unusable update, and "lost" only from the got state after a usable one.
     */
    private boolean isLastTimeUseGPS = false;
    private boolean isGpsInLosingStatus = true;
    /**
     * This is the latest GPS-provider fix; its speed and time feed the switch model on each
     * satellite update.
     */
    private Location mLatestLocation;

    /**
     * With a null context nothing is set up or registered. A null looper falls back to the main
     * looper for both the handler and the location callbacks.
     */
    public NewGpsDetector(Context context, Looper looper) {
        MegrezLogUtils.d(TAG + "init start");
        if (context != null) {
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            mLocationManager = (LocationManager) context.getSystemService(
                    Context.LOCATION_SERVICE);
            mGpsStatusDetector = new GpsStatusChangeDetector(looper);
            startRegisterGpsOnInitTask(looper);
            MegrezLogUtils.d(TAG + "init finish");
        }
    }

    private TimerJob mGpsRegisterRetry;

    /**
     * The job runs every 10000 ms, with a max retry time of 5. Each run attempts both
     * registrations even if the first fails. The job stops itself only when neither attempt
     * reported a permission loss.
     */
    private void startRegisterGpsOnInitTask(final Looper finalLooper) {
        /* 第一次提交注册任务,和错误重试是同一套流程 */
        mGpsRegisterRetry = new TimerJob().setRunnable(new Runnable() {
            @Override
            public void run() {
                boolean isok = true;
                /* register gps status*/
                try {
                    mGpsStatusDetector.doRegisterGpsStatus();
                } catch (PermissionLoseException e) {
                    MegrezLogUtils.d(TAG + "permission error,just wait to retry");
                    isok = false;
                }
                try {
                    doRegisterGps(finalLooper);
                    MegrezLogUtils.d(TAG + "gps status register ok");
                } catch (PermissionLoseException e) {
                    MegrezLogUtils.d(TAG + "permission error,just wait to retry");
                    isok = false;
                }
                if (isok) {
                    mGpsRegisterRetry.stop();
                    MegrezLogUtils.d(TAG +"no permission error,success gps register");
                }
            }
        }).setInterval(10000L)
                .setMaxRetryTime(5L);
        mGpsRegisterRetry.start();
    }

    @SuppressLint("MissingPermission")
    private void doRegisterGps(Looper looper) throws PermissionLoseException {
        // remove the old registration first, permission may have been granted since, so register again
        try {
            mLocationManager.removeUpdates(mPassiveGPSListener);
        } catch (Throwable t) {
            MegrezLogUtils.log(t);
        }
        // Only a SecurityException is treated as a permission failure and rethrown. Any other
        // error is logged, and the caller counts the registration as done.
        try {
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0,
                    0, mPassiveGPSListener, looper);
        } catch (SecurityException se) {
            //log error and stop register logic
            MegrezLogUtils.log(se);
            throw new PermissionLoseException();
        } catch (Throwable t) {
            //log error
            MegrezLogUtils.log(t);
        }
    }

    @SuppressLint("MissingPermission")
    private void updateSatelliteInfo() {
        try {
            // Passing null makes getGpsStatus return a fresh snapshot of the current satellites.
            GpsStatus status = mLocationManager.getGpsStatus(null);
            if (status != null) {
                Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
                if (iterator != null) {
                    int goodSnrCount = 0;
                    int snrSum = 0;
                    int snrCount = 0;
                    for (; iterator.hasNext(); ) {
                        GpsSatellite temp = iterator.next();
                        // A null entry aborts the update, leaving the verdict and transition state
                        // unchanged.
                        if (temp == null) {
                            return;
                        } else {
                            snrCount++;
                            float suri = temp.getSnr();
                            if (suri > 25) {
                                goodSnrCount++;
                            }
                            // The compound assignment truncates to int at each step. For example,
                            // SNRs 30.5 and 20.7 give 30, then (int) 50.7 = 50, so avgSnr = 50 / 2
                            // = 25 and goodSnrCount = 1.
                            snrSum += suri;
                        }
                    }
                    // With no satellites, the average is 0 rather than a division by zero.
                    int avgSnr = snrCount != 0 ? snrSum / snrCount : 0;
                    MegrezLogUtils.d(TAG + " avgSnr:" + avgSnr + " goodSnrCount:" + goodSnrCount);
                    GNSSSpeedInfo gnssSpeedInfo;
                    // Before any GPS-provider fix, the model gets speed 0 at time 0. A fix without
                    // speed also reports 0.
                    if (mLatestLocation != null) {
                        gnssSpeedInfo = new GNSSSpeedInfo(mLatestLocation.getSpeed(), mLatestLocation.getTime());
                    } else {
                        gnssSpeedInfo = new GNSSSpeedInfo(0, 0);
                    }
                    int switchStatus = GNSSModelApply.GNSSOrInertialSwitch(avgSnr, goodSnrCount, gnssSpeedInfo);
                    boolean isNowUseGPS = false;
                    // Only 0 makes GPS usable. A result of 1, or any other value, leaves
                    // isNowUseGPS false.
                    switch (switchStatus) {
                        case 0:
                            isNowUseGPS = true;
                            break;
                        case 1:
                            isNowUseGPS = false;
                            break;
                        default:
                            break;
                    }
                    if (isGpsInLosingStatus && !isLastTimeUseGPS && isNowUseGPS) {
                        notifyGpsSignalGot();
                        isGpsInLosingStatus = false;
                    } else if (!isGpsInLosingStatus && isLastTimeUseGPS && !isNowUseGPS) {
                        notifyGpsSignalLost();
                        isGpsInLosingStatus = true;
                    }
                    isLastTimeUseGPS = isNowUseGPS;
                }
            }

        } catch (Throwable t) {
            MegrezLogUtils.log(t);
        }
    }

    private LocationListener mPassiveGPSListener = new LocationListener() {

        @SuppressWarnings("unused")
        @Override
        public void onLocationChanged(Location loc) {
            MegrezLogUtils.d(TAG + "new passive gps got");
            // The passive provider delivers fixes from every provider. Only GPS-provider fixes are
            // reported and give the speed that updateSatelliteInfo uses.
            if (loc != null && LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
                mLatestLocation = loc;
                notifyNewGPSLocationGot(loc);
            }
            // This runs for every passive callback, including non-GPS fixes and null. Any incoming
            // fix can therefore trigger the status re-registration check.
            mGpsStatusDetector.notifyNewLocation(loc);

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

    /**
     * This checked exception signals a SecurityException during registration, so the retry job
     * keeps trying.
     */
    private static class PermissionLoseException extends Exception{

    }
    //listen for status itself，not just on start and stop，sometimes,can't notify restart
    private class GpsStatusChangeDetector {
        /**
         * Both stamps use wall-clock time and start at 0. The first location therefore always
         * finds the status listener "stale" and attempts registration.
         */
        private long mLastGpsStatusUpdateTimestamp = 0;
        private long mLastRegisterGpsTime = 0;
        private Handler handler;
        private TimerJob mGpsStatusListenerWatcher;

        /**
         * The watcher fires every 300000 ms. It re-registers the status listener only if no status
         * callback has arrived for at least 5 minutes.
         */
        public GpsStatusChangeDetector(Looper looper) {
            handler = new Handler(looper);
            //periodically check mGpsStatusListener health
            mGpsStatusListenerWatcher = new TimerJob()
                    //check every 5 min
                    .setInterval(300000L)
                    .setRunnable(new Runnable() {

                        @Override
                        public void run() {
                            if (System.currentTimeMillis() - mLastGpsStatusUpdateTimestamp
                                    >= 300000L) {
                                MegrezLogUtils.d(TAG + "timer invoke tryRegisterGpsStatus");
                                tryRegisterGpsStatus();
                            }
                        }
                    });
            mGpsStatusListenerWatcher.startAtNextInterval();
        }

        @SuppressLint("MissingPermission")
        public void tryRegisterGpsStatus() {
            // Attempts are limited to one per 30 s. The time is recorded before trying, so a
            // failed attempt also waits out the window. The log line is written whether or not
            // registration succeeded.
            if (System.currentTimeMillis() - mLastRegisterGpsTime >= 30 * 1000) {
                mLastRegisterGpsTime = System.currentTimeMillis();
                try {
                    doRegisterGpsStatus();
                } catch (PermissionLoseException e) {
                }
                MegrezLogUtils.d(TAG + "tryRegisterGpsStatus ok");
            }
        }

        private void doRegisterGpsStatus() throws PermissionLoseException {
            // remove the old registration first, permission may have been granted since, so register again
            try {
                mLocationManager.removeGpsStatusListener(mGpsStatusListener);
            } catch (Throwable t) {
                MegrezLogUtils.log(t);
            }
            try {
                mLocationManager.addGpsStatusListener(mGpsStatusListener);
            } catch (SecurityException exception) {
                //log error and throw, so the caller knows registration failed
                MegrezLogUtils.log(exception);
                throw new PermissionLoseException();
            } catch (Throwable t) {
                //log error
                MegrezLogUtils.log(t);
            }
        }

        /**
         * The location parameter is not read; only silence matters. For example, if the last
         * status callback was 7 s ago, a new fix triggers tryRegisterGpsStatus, which still
         * honours the 30 s limit.
         */
        public void notifyNewLocation(Location location) {
            if (System.currentTimeMillis() - mLastGpsStatusUpdateTimestamp
                    >= 6000L) {
                MegrezLogUtils.d(TAG + "notifyNewLocation invoke register gps status");
                tryRegisterGpsStatus();
            }
        }

        private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // Each status callback stamps the time and reschedules the watcher, so the watcher
                // acts only after a long gap in callbacks.
                mLastGpsStatusUpdateTimestamp = System.currentTimeMillis();
                mGpsStatusListenerWatcher.startAtNextInterval();
                try {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            MegrezLogUtils.d(TAG + " gps event started");
                            break;
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            MegrezLogUtils.d(TAG + " gps event first fix");
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            MegrezLogUtils.d(TAG + " gps event stopped");
                            // Here the switch state is only logged. Unlike the other detector, a
                            // stop event neither resets state nor sends "lost".
                            try {
                                boolean isGpsEnable = mLocationManager
                                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                                MegrezLogUtils.d(TAG + " gps switch:" + isGpsEnable);
                            }
                            catch (Exception ex) {
                                MegrezLogUtils.log(ex);
                            }
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            updateOuterSatelliteInfo();
                            break;
                        default:
                            break;

                    }
                } catch (Throwable t) {
                    MegrezLogUtils.log(t);
                }
            }
        };

        /**
         * This bridges from the inner class to the outer detector's updateSatelliteInfo, which
         * owns the transition state.
         */
        private void updateOuterSatelliteInfo() {
            updateSatelliteInfo();
        }
    }

    @Override
    protected String getTags() {
        return TAG;
    }
}
