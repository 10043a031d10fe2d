/*
 * Runs an inertial positioning session through static synchronized calls. start builds a request
 * from a seed location, heading and cep, and registers the shared listener with SensorAPI. It also
 * starts a timer that hands the latest inertial fix to MegrezEventDispatcher. stop unregisters the
 * listener, clears the cached fix and stops the timer. The listener stores each non-null fix in a
 * static field, which getCurrentLocation and getAltitude read. Every method except the two
 * error-listener methods first checks MegrezInit.isReady; when it is not ready they do nothing or
 * return false, null or 0.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.RequestListener;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TimerJob;

public class MegrezManager {

    public static final String TAG = "MegrezManager ";

    // 用于记录当前惯性位置
    private static InertialLocation sCurrentInertLocation = null;

    /**
     * The same listener instance is passed to requestUpdate and removeUpdate, so stop unregisters
     * exactly what start registered.
     */
    private static RequestListener requestListener = new RequestListener() {
        @Override
        public void onInnerErrorHappend(int errorCode) {
            MegrezEventDispatcher.getInstance().onInnerErrorHappend(errorCode);
        }

        @Override
        public void onPdrStart() {
            LogUtils.d(TAG + "onPdrStart");
        }

        @Override
        public void onPdrStop() {
            LogUtils.d(TAG + "onPdrStop");
        }

        @Override
        public void onDataReceive(InertialLocation inertialLocation) {
            // Null fixes are ignored, so the cache keeps the last real fix until stop clears it.
            if (inertialLocation != null) {
                LogUtils.d(TAG + "onDataReceive:" + inertialLocation.getLatitude() + "," + inertialLocation.getLongtitude());
                sCurrentInertLocation = inertialLocation;
            }
        }
    };


    public static void addMegrezErrorListener(Object obj) {
        SensorAPI.Debug.addMegrezErrorListener(obj);
    }

    public static void removeMegrezErrorListener(Object obj) {
        SensorAPI.Debug.removeMegrezErrorListener(obj);
    }

    public synchronized static boolean isReady() {
        return MegrezInit.isReady();
    }

    // 该方法仅供测试使用
    public synchronized static void test() {
        // Seeds a session at latitude 50, longitude 50 with heading 0 and cep 1, then posts a stop
        // to FakeMainThread after a 30000 delay.
        Location mLocation = new Location("inert");
        mLocation.setLatitude(50.0);
        mLocation.setLongitude(50.0);
        mLocation.setBearing(0);
        start(mLocation,0,1);
        FakeMainThread.getInstance().postDelay(new Runnable() {
            @Override
            public void run() {
                stop("GPS NOTL");
            }
        },30000);
    }

    public synchronized static boolean start(Location startLocation, double heading, int cep) {
        if (!isReady()) {
            return false;
        }
        LogUtils.d(TAG + "start");
        // The dispatcher hears about the start before the request is made, and the timer below
        // starts even when requestUpdate returns false.
        MegrezEventDispatcher.getInstance().onMegrezStart(startLocation,heading,cep);
        RequestConfig config = new RequestConfig(false, 500,
                new RequestConfig.StartLocation(startLocation, heading, cep, 0));
        boolean mResult = SensorAPI.getInstance().requestUpdate(config, requestListener);
        LogUtils.d(TAG + "start" + mResult);
        sMegrezRunningRecordJob.start();
        return mResult;
    }

    public synchronized static boolean stop(String reason) {
        if (!isReady()) {
            return false;
        }
        MegrezEventDispatcher.getInstance().onMegrezStop(reason);
        SensorAPI.getInstance().removeUpdate(requestListener);
        // After this, getCurrentLocation returns null and getAltitude returns 0 until a new fix
        // arrives.
        sCurrentInertLocation = null;
        sMegrezRunningRecordJob.stop();
        return true;
    }

    public synchronized static InertialLocation getCurrentLocation() {
        if (!isReady()) {
            return null;
        }
        LogUtils.d(TAG + "getCurrentLocation");
        return sCurrentInertLocation;
    }

    /**
     * Ticks run on FakeMainThread's looper; each one passes getCurrentLocation, which is null
     * before the first fix or when not ready.
     */
    private static TimerJob sMegrezRunningRecordJob = new TimerJob(FakeMainThread.getInstance().getLooper()).setRunnable(new Runnable() {
        @Override
        public void run() {
            MegrezEventDispatcher.getInstance().onRunningPerSecond(getCurrentLocation());
        }
    }).setInterval(1000);

    public static void onPassiveGpsGot(Location location) {
        if(isReady()) {
            LogUtils.d(TAG + "onPassiveGpsGot:" + location.getLatitude() + "," + location.getLongitude());
            MegrezEventDispatcher.getInstance().onPassiveGpsGot(location);
        }
    }

    public static float getAltitude() {
        float altitude = 0;
        // The field is read once into a local so the null check and the read see the same object,
        // because this method is not synchronized while the listener can replace the field.
        InertialLocation currentLocation = sCurrentInertLocation;
        if (isReady() && currentLocation != null) {
            altitude = (float) currentLocation.getAltitude();
            LogUtils.d(TAG + "getAltitude:" + altitude);
        }
        return altitude;
    }
}
