/*
 * Owns one accelerometer listener for an activity. register looks up the sensor service and the
 * default accelerometer and registers at the normal delay rate, and unRegister removes the
 * listener. Each accelerometer reading with at least three values is forwarded as x, y, z to the
 * DataKeeper singleton. ActivityLifecycleHookTool reads mActivityName to detect a repeat
 * registration.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

/**
 * 传感器HOOK
 */

class SensorHookTool {

    private SensorManager mSensorManager;

    private Sensor mAccelerometerSensor;

    String mActivityName;

    void register(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Either lookup may give null, in which case nothing is registered and no readings arrive.
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccelerometerSensor != null) {
                mSensorManager.registerListener(mSensorListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    void unRegister() {
        // Nulling the manager makes a second call do nothing.
        if (mSensorManager != null) {
            if (mAccelerometerSensor != null) {
                mSensorManager.unregisterListener(mSensorListener, mAccelerometerSensor);
            }
            mSensorManager = null;
        }
    }

    /**
     * The same listener object must be passed to both registerListener and unregisterListener,
     * hence one field shared by both.
     */
    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event == null || event.sensor == null) {
                return;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Guards against short value arrays before reading indices 0 to 2.
                if (event.values != null && event.values.length >= 3) {
                    DataKeeper.getSingleInstance().recordAcceleratorEvent(event.values[0], event.values[1], event.values[2]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
}
