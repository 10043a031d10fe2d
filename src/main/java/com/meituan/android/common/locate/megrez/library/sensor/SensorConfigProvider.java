/*
 * Builds a static table of sampling configs, keyed by sensor index, for whichever sensors exist,
 * and derives how many samples make one batch for the native engine. Both the table and the batch
 * size are static. Each construction therefore writes into the same shared table, and the batch
 * size is recomputed over every entry in it.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.hardware.Sensor;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.model.SensorConfig;

public class SensorConfigProvider {
    private static SparseArray<SensorConfig> mSensorConfigs = new SparseArray<>();
    private static int mNativeCacheReportSize = 0;
    /**
     * Number of native batches per second. The batch size below is the samples per second divided
     * by this.
     */
    private static int NativeReportTimeInOneSecond = 5;

    public SensorConfigProvider(Sensor mAccSensor, Sensor mGyroSensor, Sensor mMagSensor, Sensor mBaroSensor ) {
        initSensorConfig(mAccSensor, mGyroSensor, mMagSensor, mBaroSensor);
    }

    // keys: 0 accelerometer, 1 magnetic field, 2 gyroscope, 3 pressure; intervals in microseconds
    private boolean initSensorConfig(Sensor mAccSensor, Sensor mGyroSensor, Sensor mMagSensor, Sensor mBaroSensor) {
        if (mAccSensor != null) {
            mSensorConfigs.put(0, new SensorConfig(10000, mAccSensor, true));
        }
        if (mGyroSensor != null) {
            mSensorConfigs.put(2, new SensorConfig(10000, mGyroSensor, true));
        }

        if (mMagSensor != null) {
            mSensorConfigs.put(1, new SensorConfig(20000, mMagSensor, true));
        }

        if (mBaroSensor != null) {
            mSensorConfigs.put(3, new SensorConfig(200000, mBaroSensor, false));
        }

        calculateNativeReportParams();
        return true;
    }

    /**
     * Only sensors flagged for native reporting count. Accelerometer at 100/s, gyroscope at 100/s
     * and magnetometer at 50/s give 250. The barometer is excluded, and 250 / 5 gives 50 samples
     * per batch. With no sensors the result is 0.
     */
    private void calculateNativeReportParams() {
        mNativeCacheReportSize = 0;
        for (int i = 0; i < mSensorConfigs.size(); i++) {
            SensorConfig sensorConfig = mSensorConfigs.valueAt(i);
            if (sensorConfig.isReportNative) {
                mNativeCacheReportSize += getSensorCacheCount(sensorConfig.interval);
            }
        }
        // Integer division rounds down; for example, 103 samples per second would give 20, not
        // 20.6.
        mNativeCacheReportSize /= NativeReportTimeInOneSecond;
    }

    public SensorConfig get(int sensorIndex) {
        return mSensorConfigs.get(sensorIndex);
    }

    public static SparseArray<SensorConfig> getSensorConfigs() {
        return mSensorConfigs;
    }

    /**
     * Converts a sampling interval in microseconds to samples per second. For example, 10000 µs
     * gives 1 / 0.01 = 100. The result is truncated, so 30000 µs gives 33.
     */
    private static int getSensorCacheCount(long sampleRateInMicroSecond) {
        return (int) (1.0 / ((float) sampleRateInMicroSecond / 1E06));
    }

    public static int getNativeReportSize() {
        return mNativeCacheReportSize;
    }

    public static int getNativeReportTimeInOneSecond() {
        return NativeReportTimeInOneSecond;
    }
}
