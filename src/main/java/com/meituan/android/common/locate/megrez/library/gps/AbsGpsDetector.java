/*
 * Base for the GPS detectors. It keeps a copy-on-write list of GpsStatusListener callbacks that
 * subclasses fan out to through the notify methods. Its own listener is registered first, so it
 * remembers the newest reported fix. getInertLocationByGps turns that fix into an InertialLocation
 * while the fix is under ten seconds old.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 中间类,原有GPS类和新GPS类都从这里继承
 *
 */
public abstract class AbsGpsDetector {

    /**
     * The constructor adds this listener before any other. Every notify therefore reaches it
     * first, and mLastGpsLocation already holds the fix when later listeners run.
     */
    private GpsStatusListener innerListener = new GpsStatusListener() {
        @Override
        public void onGpsGot() {

        }

        @Override
        public void onGpsLost() {

        }

        @Override
        public void onNewGpsLocationGot(Location location) {
            mLastGpsLocation = location;

        }
    };

    private CopyOnWriteArrayList<GpsStatusListener> mGpsListeners = new CopyOnWriteArrayList<GpsStatusListener>();

    private Location mLastGpsLocation;

    /**
     * This runs before subclass field initializers, yet addGpsStatusListener already calls getTags
     * here. An override must return a value that does not depend on instance fields.
     */
    AbsGpsDetector() {
        addInnerListener();
    }

    public void addGpsStatusListener(GpsStatusListener listener) {
        MegrezLogUtils.d(getTags() + "addGpsStatusListener");
        mGpsListeners.add(listener);
    }

    public void removeGpsStatusListener(GpsStatusListener listener) {
        MegrezLogUtils.d(getTags() + "removeGpsStatusListener");
        mGpsListeners.remove(listener);
    }

    protected void notifyNewGPSLocationGot(Location location) {
        MegrezLogUtils.d(getTags() + "notifyNewGPSLocationGot");
        // The loop walks a snapshot of the copy-on-write list, so a listener may add or remove
        // listeners during its callback without disturbing this loop.
        for (GpsStatusListener l : mGpsListeners) {
            l.onNewGpsLocationGot(location);
        }
    }

    protected void notifyGpsSignalLost() {
        MegrezLogUtils.d(getTags() + "notifyGpsLost");
        for (GpsStatusListener l : mGpsListeners) {
            l.onGpsLost();
        }
    }

    protected void notifyGpsSignalGot() {
        MegrezLogUtils.d(getTags() + "notifyGpsSignalGot");
        for (GpsStatusListener l : mGpsListeners) {
            l.onGpsGot();
        }
    }

    private void addInnerListener() {
        addGpsStatusListener(innerListener);
    }


    public InertialLocation getInertLocationByGps() {
        InertialLocation inertialLocation = null;

        // The result is null when no fix has been seen or the fix time is more than 10000 ms
        // behind the wall clock. For example, a fix stamped 12 s ago gives null.
        if (mLastGpsLocation == null || System.currentTimeMillis() - mLastGpsLocation.getTime() > 10000) {

        } else {
            inertialLocation = new InertialLocation();
            if (mLastGpsLocation.hasBearing()) {
                inertialLocation.setInertHeadingFromGpsBearing(mLastGpsLocation.getBearing());
            }
            if (mLastGpsLocation.hasSpeed()) {
                // Speed is in metres per second: 7.5 gives motion type 1, and 8 or more gives type
                // 2. Without a speed, the motion type is left unset.
                if (mLastGpsLocation.getSpeed() < 8) {
                    inertialLocation.setMotionType(1);
                } else {
                    inertialLocation.setMotionType(2);
                }
            }
        }

        return inertialLocation;
    }

    protected abstract String getTags();
}
