/*
 * Owns the platform sensor handles and feeds their data to the native inertial engine.
 * initNativeEngine passes the configured sensor indices and sample values to native code. start
 * sets the native start location and registers one shared SensorDataConsumer on the given looper's
 * handler. stop unregisters it, clears its cache and resets the native engine. Mock mode skips
 * registration, so data must come in another way, such as SensorDataConsumer.onMockDataGot. The
 * barometer can also run on its own, updating only the static altitude in Barometers.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.NativeStub;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class SensorCore {
    private Sensor mAccSensor;
    private Sensor mGyroSensor;
    private Sensor mMagSensor;
    private Sensor mPressureSensor;
    private SensorManager mSensorManager;
    private Handler mHandler;
    private SensorConfigProvider mConfigProvider;

    private SensorDataConsumer mSensorDataConsumer;
    private boolean isDataMockModeEnable = false;

    private boolean isSensorStarted = false;

    /**
     * Throws if the sensor service is unavailable. Any individual sensor may be null when the
     * device lacks it.
     */
    public SensorCore(Context context, Looper looper) {
        mHandler = new Handler(looper);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            throw new RuntimeException("cannot obtain SensorManager Object");
        }

        mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mMagSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        mConfigProvider = new SensorConfigProvider(mAccSensor, mGyroSensor, mMagSensor, mPressureSensor);

        mSensorDataConsumer = new SensorDataConsumer();
    }

    public void setMockMode(boolean isEnable) {
        isDataMockModeEnable = isEnable;
    }

    /**
     * Reads the static shared config table rather than going through mConfigProvider. Returns
     * false when there is no provider or the native engine rejects the setup.
     */
    public synchronized boolean initNativeEngine(double timestamp) {
        boolean isInitNativeOK = true;
        if (mConfigProvider == null) {
            isInitNativeOK = false;
        } else {
            SparseArray<SensorConfig> configs = SensorConfigProvider.getSensorConfigs();
            if (configs == null) {
                isInitNativeOK = false;
            } else {
                int[] sensorTypes = new int[configs.size()];
                double[] sensorSampls = new double[configs.size()];

                // prepare data
                for (int i = 0; i < configs.size(); i++) {
                    // The two arrays are parallel: slot i holds a sensor index and its sample
                    // value. SparseArray yields keys in ascending order.
                    int key = configs.keyAt(i);
                    sensorTypes[i] = key;
                    sensorSampls[i] = configs.get(key).sample;
                }

                isInitNativeOK &= NativeStub.initEngine(timestamp,
                        SensorConfigProvider.getNativeReportTimeInOneSecond(),
                        sensorTypes,
                        sensorSampls);
            }
        }
        return isInitNativeOK;

    }

    /**
     * The error state is reset first so a previous session's error does not carry over. Start
     * fails if the native engine rejects the start location or any of the three core sensors is
     * missing. In that case the consumer is not started.
     */
    public synchronized boolean start(double timeNanoInSecond, InertialLocation inertialLocation) {
        boolean result = true;
        ErrorProvider.reset();
        MegrezLogUtils.d("sensorcore start" + timeNanoInSecond
                + " lat:" + inertialLocation.getLatitude()
                + " lng:" + inertialLocation.getLongtitude()
                + "heading" + inertialLocation.getHeading()
                + "cep" + inertialLocation.getCep()
                + "speed" + inertialLocation.getSpeed());
        result &= NativeStub.setStartLocation(timeNanoInSecond, inertialLocation);
        if (result && isCoreSensorAvailable()) {
            if (!isDataMockModeEnable) {
                // The result of registerSensor is combined into the return value, but
                // registerSensor reports success whenever the manager exists.
                result &= registerSensor();
            }

            // Resets the consumer's cache and sets its filter time, so samples stamped at or
            // before this time are dropped.
            mSensorDataConsumer.onStart(timeNanoInSecond);
            isSensorStarted = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * One unregister call detaches the consumer from every sensor. The native reset and error
     * reset run even if start had failed.
     */
    public synchronized void stop(double timeNanoInSecond) {
        if (!isDataMockModeEnable) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mSensorDataConsumer);
            }

        }

        mSensorDataConsumer.onStop();
        NativeStub.resetEngine(timeNanoInSecond);
        ErrorProvider.reset();

        isSensorStarted = false;
    }

    public boolean isStarted() {
        return isSensorStarted;
    }

    public boolean startBarometersAlone() {
        if (mPressureSensor != null && mSensorManager != null) {
            // The config for index 3 exists whenever the pressure sensor exists, because the
            // provider adds it under the same null check. Its interval (200000 µs) is passed as
            // the sampling period.
            mSensorManager.registerListener(Barometers.getSensorEventListener(), mPressureSensor, mConfigProvider.get(3).interval, mHandler);
            return true;
        } else {
            return false;
        }
    }

    public boolean stopBarometersAlone() {
        if (mPressureSensor != null && mSensorManager != null) {
            // Detaches the Barometers listener from every sensor it was registered on. The
            // consumer's own registration is unaffected.
            mSensorManager.unregisterListener(Barometers.getSensorEventListener());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Each config lookup matches a sensor that the provider only stored when that same sensor was
     * non-null. The platform's registration results are ignored.
     */
    private boolean registerSensor() {
        if (mSensorManager != null) {
            if (mAccSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer, mAccSensor, mConfigProvider.get(0).interval, mHandler);
            }

            if (mGyroSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer, mGyroSensor, mConfigProvider.get(2).interval, mHandler);
            }

            if (mMagSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer, mMagSensor, mConfigProvider.get(1).interval, mHandler);
            }

            if (mPressureSensor != null) {
                mSensorManager.registerListener(mSensorDataConsumer, mPressureSensor, mConfigProvider.get(3).interval, mHandler);
            }
            return true;
        } else {
            return false;
        }
    }

    public SensorDataConsumer getSensorDataConsumer() {
        return mSensorDataConsumer;
    }

    /**
     * The pressure sensor is optional and is not checked here.
     */
    public boolean isCoreSensorAvailable() {
        return mGyroSensor != null && mAccSensor != null && mMagSensor != null;
    }
}
