/*
 * Adds an inertial heading from SensorAPI to GPS fixes while GPS is lost, but only when the
 * "gears_has_additional_info" config flag is on. onReceiveGpsLocation keeps the newest fix that
 * has a bearing and ends any running inertial session. onGpsLost starts a session seeded with that
 * fix and its bearing. The listener stores each InertialLocation it receives, and appendMegrezInfo
 * writes that heading back onto a caller's location as its bearing. A session ends when a fix with
 * a bearing arrives, when SensorAPI reports an error, or when the 15-minute timer fires; each of
 * these paths checks the shared hasStartMegrez flag.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.megrez.MegrezInit;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TimerJob;

public class GearsHeadingAutoAppend {
    /**
     * Read in the constructor and again on each start(); while it is false, onReceiveGpsLocation,
     * onGpsLost and appendMegrezInfo do nothing.
     */
    private boolean isModuleEnbale = false;
    private Context context = null;
    private Location gpsLocation = null;
    private boolean hasStartMegrez = false;
    /**
     * 15 * 60 * 1000 = 900000 ms.
     */
    private static final long WORKING_DURAION_TIME = 15 * 60 * 1000;//megrez启动15分钟后自动关闭


    public GearsHeadingAutoAppend(Context context) {
        this.context = context;
        MegrezInit.ensureInit(context);
        isModuleEnbale = ConfigCenter.getConfigSharePreference(context).getBoolean("gears_has_additional_info", false);
    }

    /**
     * The runnable stops the job itself after stopping the session, because stopMegrezAppending
     * only stops the timer while hasStartMegrez is true.
     */
    TimerJob mTimeout2StopJob = new TimerJob(FakeMainThread.getInstance().getLooper()).setInterval(WORKING_DURAION_TIME).setRunnable(new Runnable() {
        @Override
        public void run() {
            stopMegrezAppending();
            mTimeout2StopJob.stop();
        }
    });

    /**
     * 记录最新的GPS信息
     *
     * @param gpsLocation GPS定位
     */
    public void onReceiveGpsLocation(Location gpsLocation) {
        if (isModuleEnbale) {
            // Fixes without a bearing are ignored, so the stored seed always carries a heading.
            // The argument must be non-null while the module is enabled.
            if (gpsLocation.hasBearing()) {//自车有航向
                this.gpsLocation = gpsLocation;
                // A fresh GPS bearing makes the inertial heading unnecessary, so any running
                // session is torn down.
                if (hasStartMegrez) {
                    stopMegrezAppending();//如果有GPS航向，就不需要再用megrem了
                }
            }
        }
    }

    /**
     * GPS丢失时启动megrez
     */
    public void onGpsLost() {
        if (isModuleEnbale) {
            startMegrezAppending();
        }
    }

    /**
     * 定位启动时，更新本地模块enable状态
     */
    public void start() {
        isModuleEnbale = ConfigCenter.getConfigSharePreference(context).getBoolean("gears_has_additional_info", false);
        if (!isModuleEnbale) {
        }
    }

    public void stop() {
        if (!isModuleEnbale) {
        }
    }

    private synchronized void stopMegrezAppending() {
        if (hasStartMegrez) {
            mTimeout2StopJob.stop();
            hasStartMegrez = false;
            SensorAPI.getInstance().removeUpdate(listener);
            // Clearing the last sample stops appendMegrezInfo from reusing a heading from an
            // earlier session.
            currentInertLocation = null;
        }
    }

    private synchronized void startMegrezAppending() {
        // A session needs a seed fix with a bearing, and a second call while a session runs is
        // ignored.
        if (hasStartMegrez || gpsLocation == null || !gpsLocation.hasBearing()) {
            return;
        }
        // The timer starts before the request. If requestUpdate throws, hasStartMegrez stays false
        // and the timer's runnable later only stops the job.
        mTimeout2StopJob.start();
        try {
            MegrezInit.ensureInit(context);
            // The 0–360 bearing becomes the signed heading used to seed the session; for example,
            // 270 becomes -90.
            double megrezHeading = convertBearing2MegrezHeading(gpsLocation.getBearing());
            RequestConfig config = new RequestConfig();
            config.setAutoMode(false);
            config.setCallbackInterval(1000);
            config.setStartLocation(new RequestConfig.StartLocation(gpsLocation, megrezHeading, 1, 0));
            SensorAPI.getInstance().requestUpdate(config, listener);
            // Set only after requestUpdate returns, so a thrown exception leaves a later onGpsLost
            // free to try again.
            hasStartMegrez = true;
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    public void appendMegrezInfo(Location gpsLocation) {
        // Overwrites the bearing only after the session has delivered at least one sample;
        // otherwise the location is left unchanged.
        if (isModuleEnbale && hasStartMegrez && currentInertLocation != null) {
            double heading = currentInertLocation.getHeading();
            // For example, an inertial heading of -90 becomes a bearing of 270.
            double gearsHeading = convertMegrezHeading2Bearing(heading);
            gpsLocation.setBearing((float) gearsHeading);
        }
    }


    InertialLocation currentInertLocation = null;

    private RequestListener listener = new RequestListener() {
        @Override
        public void onPdrStart() {
        }

        @Override
        public void onPdrStop() {

        }

        @Override
        public void onDataReceive(InertialLocation inertialLocation) {
            currentInertLocation = inertialLocation;
        }

        @Override
        public void onInnerErrorHappend(int errorCode) {
            // Any error code ends the session the same way a GPS bearing does.
            stopMegrezAppending();
        }
    };

    private static double convertBearing2MegrezHeading(double bearing) {
        // Maps [0,360) to [-180,180): 90 stays 90, 180 becomes -180 and 270 becomes -90.
        return bearing < 180 ? bearing : -(360 - bearing);
    }

    private static double convertMegrezHeading2Bearing(double megrezHeading) {
        // Inverse of convertBearing2MegrezHeading: negative values gain 360, so -180 becomes 180
        // and -90 becomes 270.
        return megrezHeading >= 0 ? megrezHeading : megrezHeading + 360;
    }
}
