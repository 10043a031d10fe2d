/*
 * Runs the inertial engine only while GPS is lost. Once started, the wrapper listens to GPS
 * status. Each new fix may update the last usable location and the last non-zero speed. On GPS
 * loss, these build a start location that goes into the config before the real request and timed
 * reporting start; when GPS returns, both stop. isMegrezStarted tracks that inner request apart
 * from the base class's started flag, and stop or an error shuts it down.
 */
package com.meituan.android.common.locate.megrez.library.request;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.gps.GpsDetectorProvider;
import com.meituan.android.common.locate.megrez.library.gps.GpsStatusListener;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.Utils;

public class GpsDriveRequestWrapper extends BaseRequestWrapper {
    private static String TAG = "GpsDriveRequestWrapper ";

    private boolean isMegrezStarted = false;

    private Location mLastAvailLocation;

    private double mLastAvailSpeed;

    private GpsStatusListener mGpsListener = new GpsStatusListener() {
        @Override
        public void onGpsLost() {
            // A loss is acted on only if the engine is idle and a usable fix has been saved since
            // the last start.
            if (isMegrezStarted) {
                MegrezLogUtils.d(TAG + "onGpsLost megrez has started.not continue");
            } else if (mLastAvailLocation == null) {
                MegrezLogUtils.d(TAG + "mLastAvailLocation NULL,not continue");
            } else if (Utils.isValidInertStartLocation(mLastAvailLocation)) {
                RequestConfig config = buildStartLocationConfig(mLastAvailLocation, mLastAvailSpeed);
                if (config == null) {
                    MegrezLogUtils.d(TAG + "not valid requestConfig");
                } else {
                    refreshCurrentRequestConfig(config);
                    tryStartMegrezRequest();
                    // The flag must be set after tryStartMegrezRequest, which only starts while it
                    // is false. Clearing the saved fix and speed means the next loss needs a fresh
                    // fix.
                    isMegrezStarted = true;
                    mLastAvailLocation = null;
                    mLastAvailSpeed = 0;
                }
            }
        }

        @Override
        public void onGpsGot() {
            MegrezLogUtils.d(TAG + "onGpsGot");
            // There is nothing to stop unless a GPS loss started the engine.
            if (!isMegrezStarted) {
                MegrezLogUtils.d(TAG + "onGpsLost megrez NOT started.not continue");
            } else {
                isMegrezStarted = false;
                stopRealMegrezRequest();
                stopReportOut();
            }
        }

        @Override
        public void onNewGpsLocationGot(Location location) {
            updateLastAvailGpsLocation(location);
        }
    };

    /**
     * Does not set isMegrezStarted itself; the caller sets it after the start.
     */
    private void tryStartMegrezRequest() {
        MegrezLogUtils.d(TAG + "startRealMegrezRequest");
        if (!isMegrezStarted) {
            startRealMegrezRequest();
            startReportOut();
            MegrezLogUtils.d(TAG + "start request ok");
        }
    }

    private void tryStopMegrezRequest() {
        if (isMegrezStarted) {
            isMegrezStarted = false;
            stopRealMegrezRequest();
            stopReportOut();
        }
    }

    /**
     * A zero or missing speed does not overwrite the last moving speed, and only valid start
     * locations replace the saved fix. The two saved values can therefore come from different
     * fixes.
     */
    private void updateLastAvailGpsLocation(Location location) {
        if (location != null) {
            if (location.hasSpeed() && location.getSpeed() != 0.0) {
                mLastAvailSpeed = location.getSpeed();
                MegrezLogUtils.d(TAG + "is valid speed" + mLastAvailSpeed);
            }

            if (Utils.isValidInertStartLocation(location)) {
                MegrezLogUtils.d(TAG + "is valid tryStart loc,recordit");
                mLastAvailLocation = location;
            }
        }

    }

    public GpsDriveRequestWrapper(MegrezRequestController controller,
                                  RequestListener listener, RequestConfig config) {
        super(controller, listener, config);
    }

    @Override
    public void onStart() {
        // Only subscribes; the engine waits for the first GPS loss.
        GpsDetectorProvider.getInstance().addGpsStatusListener(mGpsListener);
    }

    @Override
    protected void onError(int errorCode) {
        // Stops the inner request but stays subscribed, so a later GPS loss can start it again.
        tryStopMegrezRequest();
    }

    @Override
    public void onStop() {
        // Unsubscribes first so that no loss event can restart the engine during stop.
        GpsDetectorProvider.getInstance().removeGpsStatusListener(mGpsListener);
        tryStopMegrezRequest();
    }

    /**
     * Writes the start location into the current config object itself and returns that same
     * object. It returns null only for a missing or invalid location.
     */
    private RequestConfig buildStartLocationConfig(Location startLoc, double currentSpeed) {
        RequestConfig requestConfig = null;
        if (startLoc != null && Utils.isValidInertStartLocation(startLoc)) {
            requestConfig = getRequestConfig();
            RequestConfig.StartLocation startLocation = new RequestConfig.StartLocation();
            startLocation.setLatitude(startLoc.getLatitude());
            startLocation.setLongitude(startLoc.getLongitude());
            startLocation.setSpeed(currentSpeed);
            float gpsBearing = startLoc.getBearing();
            // map bearing from [0, 360) to (-180, 180]
            if (gpsBearing > 180.0f) {
                gpsBearing = gpsBearing - 360;
            }
            startLocation.setHeading(gpsBearing);
            // The start accuracy is fixed at 1.0 whatever the fix reports.
            startLocation.setCep(1.0);
            MegrezLogUtils.d(TAG + "build tryStart loc" + startLoc.getAltitude() + "," + startLoc.getLongitude());
            requestConfig.setStartLocation(startLocation);
        }
        return requestConfig;

    }


}
