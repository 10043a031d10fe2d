/*
 * The constructor registers this listener on the default accelerometer, if there is one. Each
 * reading then updates the value getAccelerometerDiff() returns, and stop() unregisters it.
 */
package com.dianping.barcode;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer while scanning. The difference is the summed change of the three
 * axes between the last two readings, so a steady device gives a small value.
 */
public class AccelerometerSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private float[] lastValues;
    /**
     * Float.MAX_VALUE until two readings have come in, so until then the device looks as unsteady
     * as possible.
     */
    private float accelerometerDiff = Float.MAX_VALUE;

    public AccelerometerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, nothing is registered and the difference
        // stays at Float.MAX_VALUE.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public float getAccelerometerDiff() {
        return accelerometerDiff;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (lastValues != null) {
            // For example, readings (0, 9.8, 0) then (0.1, 9.6, 0.2) give 0.1 + 0.2 + 0.2 = 0.5.
            accelerometerDiff = Math.abs(values[0] - lastValues[0]) + Math.abs(values[1] - lastValues[1])
                    + Math.abs(values[2] - lastValues[2]);
        }
        lastValues = new float[]{values[0], values[1], values[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
