/*
 * Converts pressure readings into an altitude held in one static field, so every caller sees the
 * latest value. Until the first pressure event arrives, getAltitude returns -1000, which equals
 * DEFAULT_ALTITUDE.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Barometers {
    public static final float DEFAULT_ALTITUDE = -1000f;
    private static float Altitude = -1000f;
    private static SensorEventListener BaroSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent == null) {
                return;
            }
            // SensorDataConsumer forwards every event here, so only pressure events may update the
            // altitude.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE) {
                Altitude = getAltitude(sensorEvent.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public static SensorEventListener getSensorEventListener() {
        return BaroSensorListener;
    }

    public static float getAltitude() {
        return Altitude;
    }

    /**
     * Standard barometric formula with sea-level pressure 1013.25 hPa. At that pressure the result
     * is 0 m; at 900 hPa it is about 989 m.
     */
    private static float getAltitude(float pressure) {
        return 44330f * (1.0f - (float) Math.pow(pressure / SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                (1.0f / 5.255f)));
    }
}
