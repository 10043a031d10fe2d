/*
 * Supplies a compass heading built from the accelerometer and magnetometer, and writes it into a
 * Location's extras under "heading". One process-wide instance is reached through getInstance.
 * start and stop raise and lower the UsedCountManager count, and the onStart and onStop overrides
 * register or unregister the sensor listeners, with isStarted turning repeat calls into no-ops.
 * The nested OrientalSensorManager caches the latest raw readings from its listener and computes
 * an azimuth from them only when getCurrentHeading is called, so each heading reflects the newest
 * readings at the moment of the call.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.UsedCountManager;

public class GearsHeadingForceAppender extends UsedCountManager {

    private static GearsHeadingForceAppender INSTANCE = null;

    private Location latestStartLocation = null;

    private static final String TAG = "GearsHeadingForceAppender ";
    private static final String BUNDLE_KEY_HEADING = "heading";


    private boolean isStarted = false;


    /**
     * Created once in the private constructor from ContextProvider's context, so the sensor
     * lookups happen before any start.
     */
    private OrientalSensorManager orientalSensorManager = null;

    private GearsHeadingForceAppender() {
        orientalSensorManager = new OrientalSensorManager(ContextProvider.getContext());
    }

    public synchronized static GearsHeadingForceAppender getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GearsHeadingForceAppender();
        }
        return INSTANCE;
    }

    @Override
    public void onStop() {
        if (isStarted) {
            isStarted = false;
            orientalSensorManager.stop();
        }

    }

    @Override
    public void onStart() {
        if (!isStarted) {
            isStarted = true;
            orientalSensorManager.start();
        }
    }

    /**
     * Creates and attaches an extras Bundle when the location has none, so the heading is not
     * dropped; a null location is ignored. The stored value is in degrees from -180 to 180, not a
     * 0–360 bearing.
     */
    public void appendHeadingInfo(Location location) {
        if (location != null) {
            Bundle bundle = location.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
                location.setExtras(bundle);
            }
            float currentSensorHeading = getCurrentHeading();
            bundle.putFloat(BUNDLE_KEY_HEADING, currentSensorHeading);
        }
    }


    /**
     * Usage-counted, so each start call should be paired with one stop call.
     */
    public synchronized void start() {
        super.increase();
    }

    public synchronized float getCurrentHeading() {
        float currentHeading = orientalSensorManager.getCurrentHeading();
        LogUtils.d(TAG + "getCurrentHeading,use raw sensor result");
        return currentHeading;
    }

    public synchronized void stop() {
        super.decrease();
    }

    @Override
    public String getName() {
        return TAG;
    }


    private static class OrientalSensorManager {
        /**
         * 16 elements hold a 4x4 matrix, a size SensorManager.getRotationMatrix accepts as well as
         * 3x3.
         */
        private float[] rotationMatrix = new float[16];
        /**
         * getOrientation fills this with azimuth, pitch and roll in radians. It starts as zeros,
         * so a heading read before both sensors have reported is 0.
         */
        private float[] orientationVals = new float[3];
        /**
         * Latest accelerometer and magnetometer values; each stays null until the first event of
         * its type arrives.
         */
        private float[] accelVals;
        private float[] magVals;
        private SensorManager mSensorManager;
        private Sensor mAccSensor, mMagSensor;
        private boolean isWorking = false;

        public OrientalSensorManager(Context context) {
            mSensorManager = (SensorManager) context.getSystemService(Context
                    .SENSOR_SERVICE);
            mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        public boolean start() {
            if (!isWorking) {
                // If either sensor is absent, nothing is registered, isWorking stays false and
                // start returns false.
                if (mAccSensor == null) {
                    return false;
                }
                if (mMagSensor == null) {
                    return false;

                }

                if (mAccSensor != null) {
                    // The int argument is the sampling period in microseconds: 20000 µs is 50
                    // readings per second.
                    mSensorManager.registerListener(sensorListener, mAccSensor, 20000);
                }
                if (mMagSensor != null) {
                    mSensorManager.registerListener(sensorListener, mMagSensor, 20000);
                }

                isWorking = true;
            }
            return true;
        }

        public void stop() {
            if (isWorking) {
                // One unregister call removes the shared listener from both sensors.
                mSensorManager.unregisterListener(sensorListener);
                isWorking = false;
            }
        }

        /**
         * @return 是否代用成功
         */
        private boolean calculateMatrix() {
            // Needs one reading from each sensor, and getRotationMatrix can still fail (for
            // example in free fall). In either case orientationVals keeps its previous contents.
            if (accelVals != null && magVals != null) {
                boolean isok = SensorManager.getRotationMatrix(rotationMatrix, null, accelVals, magVals);
                if (isok) {
                    SensorManager.getOrientation(rotationMatrix, orientationVals);
                    return true;
                }
            }
            return false;
        }

        /**
         * 由加速度和磁场数据计算方位角，单位为角度
         */
        public float getCurrentHeading() {
            // The success flag is ignored, so a failed calculation returns the last good azimuth.
            calculateMatrix();
            // orientationVals[0] is the azimuth in radians in [-π, π], so the result is in degrees
            // in [-180, 180].
            return orientationVals == null ? 0 : toAngle(orientationVals[0]);
        }


        private SensorEventListener sensorListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event != null) {
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        // Values are cloned because the framework may reuse an event's array for
                        // later events.
                        accelVals = event.values.clone();
                    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magVals = event.values.clone();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

        };

    }


    public static float toRadians(float angel) {
        // For example, 90 degrees gives π/2 ≈ 1.5708.
        return (float) (Math.PI * angel / 180.0);
    }

    public static float toAngle(float radians) {
        // For example, -π/2 radians gives -90 degrees.
        return (float) (180.0f * radians / Math.PI);
    }

    public static float convertHeading2Bearing(float heading) {
        // Turns a signed heading into a 0–360 bearing: -90 becomes 270 and 45 stays 45.
        return heading >= 0 ? heading : heading + 360;
    }
}
