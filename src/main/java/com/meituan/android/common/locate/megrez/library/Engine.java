/*
 * Drives the inertial positioning engine through one shared instance that owns a SensorCore; its
 * constructor also makes sure the GPS detector provider is set up. The start overloads wrap a
 * position, heading, cep and speed into an InertialLocation and pass it, with a time stamp in
 * seconds, to SensorCore, and stop, reset and initNativeEngine use the same boot clock.
 * getLocation reads from the native engine while SensorCore reports started, and otherwise asks
 * the GPS detector provider.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.library.gps.AbsGpsDetector;
import com.meituan.android.common.locate.megrez.library.gps.GpsDetectorProvider;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.Barometers;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.sensor.SensorCore;
import com.meituan.android.common.locate.megrez.library.sensor.SensorDataConsumer;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class Engine {
    private static final String TAG = "Engine";

    /**
     * Stays null until ensureInit runs, so getInstance returns null before that.
     */
    private static Engine sInstance = null;

    private AbsGpsDetector passiveGpsLocProvider;
    private SensorCore sensorCore;

    /**
     * Only the first call builds the instance; later calls ignore their context and looper.
     */
    public static void ensureInit(Context context, Looper looper) {
        if (sInstance == null) {
            sInstance = new Engine(context, looper);
        }
    }

    public static Engine getInstance() {
        return sInstance;
    }

    public boolean isEngineStarted() {
        return sensorCore.isStarted();
    }

    public Engine(Context context, Looper looper) {
        sensorCore = new SensorCore(context, looper);
        GpsDetectorProvider.ensureInit(context, looper);
    }


    public static void setNativeSoLoadedState(boolean state) {
        NativeStub.setNativeSoLoadedState(state);
    }

    public boolean initNativeEngine() {
        return initNativeEngine(getCurrentTimeInSecond());
    }

    public boolean start(Location location,
                         double heading, //角度值（北向是0，+-180）
                         double cep, //单位是M，需要把Accuracy转换为单位M
                         double speed) {
        // The Location must be non-null, as its fields are read directly; its altitude is passed
        // on unchanged.
        return start(location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                heading,
                cep,
                speed);
    }

    public boolean start(double lat,
                         double lng,
                         double altitude,
                         double heading, //角度值（北向是0，+-180）
                         double cep,     // m
                         double speed) {
        MegrezLogUtils.d("Engine" +
                "start" +
                "lat" + lat +
                "lng" + lng +
                "heading" + heading +
                "speed" + speed); //m/s

        return sensorCore.start(getCurrentTimeInSecond(),
                new InertialLocation(lat, lng, altitude, cep, heading, speed));
    }

    public void stop() {
        sensorCore.stop(getCurrentTimeInSecond());
    }

    public InertialLocation getLocation() {
        InertialLocation inertLoc;

            // While SensorCore is not started, the result comes from GPS instead of the native
            // engine.
            if (!sensorCore.isStarted()) {
                inertLoc = GpsDetectorProvider.getInstance().getInertLocationByGps();
            } else {
                boolean isok;
                InertialLocation inertLoc1 = new InertialLocation();
                // The native side fills inertLoc1 in place; NativeStub returns false without
                // touching it when the library is not marked as loaded.
                isok = NativeStub.getLocation(inertLoc1);

                if (!isok) {
                    MegrezLogUtils.d("Engine" + "getLocation" + " NOT OK!");
                }

                // Error details are copied onto the result, but they only reach the caller when
                // the native read succeeded.
                if (ErrorProvider.isExceptionHappend()) {
                    inertLoc1.setExceptionHappend(true);
                    inertLoc1.setExceptionReason(ErrorProvider.getReasonCode());
                }

                // A height of exactly zero is treated as missing and replaced with the barometer
                // altitude.
                if (inertLoc1.getHeight() == 0) {
                    inertLoc1.setHeight(Barometers.getAltitude());
                }

                // A failed read yields null, dropping anything set on inertLoc1 above.
                inertLoc = isok ? inertLoc1 : null;
            }

        return inertLoc;
    }

    public boolean isCoreSensorAvailable() {
        return sensorCore.isCoreSensorAvailable();
    }

    public static int getNativeSoVersion() {
        return NativeStub.getVersion();
    }

    public void setMockMode(boolean ismockEnable) {
        sensorCore.setMockMode(ismockEnable);
    }

    public boolean initNativeEngine(double time) {
        return sensorCore.initNativeEngine(time);
    }

    /**
     * Resets the native engine at the current boot-clock time; returns false when the library is
     * not marked as loaded.
     */
    public static boolean reset() {
        return NativeStub.resetEngine(getCurrentTimeInSecond());
    }

    public static boolean reset(double timeNanoInSecond) {
        return NativeStub.resetEngine(timeNanoInSecond);
    }

    public SensorDataConsumer getSensorDataConsumer() {
        return sensorCore.getSensorDataConsumer();
    }

    private static double getCurrentTimeInSecond() {
        // Milliseconds since boot, including deep sleep, as fractional seconds: 90500 ms becomes
        // 90.5.
        return SystemClock.elapsedRealtime() / 1000.0;
    }

    /**
     * Only this overload is synchronized, and it takes the caller's time stamp instead of reading
     * the clock.
     */
    public synchronized boolean start(double timeNanoInSecond, Location location,
                         double heading, double cep, double speed) {
        return sensorCore.start(timeNanoInSecond,
                new InertialLocation(location, heading, cep, speed));
    }
}
