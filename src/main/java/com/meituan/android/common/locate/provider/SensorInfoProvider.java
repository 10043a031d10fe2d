/*
 * Keeps a live snapshot of barometric altitude, orientation, motion, stationary and step readings
 * from the device sensors, plus a GNSS model value, and hands out copies of it. The constructor
 * looks up default sensors and builds three reset timers. start() registers this listener for each
 * found sensor on the handler's looper. onSensorChanged writes each event into the shared
 * mCurrentSensorData on that looper. getCurrentSensorData starts the sensors if needed, refreshes
 * the model value and re-arms a 15-second job that stops listening, so sensors stay on only while
 * callers keep reading.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.gps.algo.GNSSModelApply;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TimerJob;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorInfoProvider implements SensorEventListener {
    private static final String TAG = "SensorInfoProvider ";
    private Context context;
    private SensorManager mSensorManager;
    /**
     * Sensor type constants to look up, in the order they are added; the scan below relies on this
     * order.
     */
    private ArrayList<Integer> mSensorNameList = new ArrayList<Integer>();
    /**
     * Sensors actually found by the scan; only these are registered in start().
     */
    private ArrayList<Sensor> mValidSensorList = new ArrayList<Sensor>();
    /**
     * Written by onSensorChanged and refreshModelValue, read only through clone(), and emptied by
     * stop().
     */
    private SensorDataModel mCurrentSensorData = new SensorDataModel();
    private TimerJob mSensorIsMotionResetTimer;
    private TimerJob mSensorIsStationaryResetTimer;
    private TimerJob mSensorStepDetectResetTimer;
    /**
     * Keeps start() from registering twice; only stop() sets it back to false.
     */
    private boolean isStarted = false;

    /**
     * Sensor callbacks are delivered on this handler's looper, passed to registerListener.
     */
    private Handler handler;


    /**
     * Runs 15000 ms after being armed; getCurrentSensorData re-arms it on every read, so sensors
     * stop 15 s after the last read, and the runnable stops the job so it fires once.
     */
    private TimerJob mTimeoutStopJob = new TimerJob().setInterval(15 * 1000).setRunnable(new Runnable() {
        @Override
        public void run() {
            stop();
            mTimeoutStopJob.stop();
        }
    });


    public SensorInfoProvider(Context c, Looper looper) {
        context = c;
        handler = new Handler(looper);

        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        // With no SensorManager both lists stay empty and the timers stay null, and start() always
        // returns false, so no sensor events ever arrive.
        if (mSensorManager != null) {
            //气压传感器
            mSensorNameList.add(Sensor.TYPE_PRESSURE);
            //方向传感器
            mSensorNameList.add(Sensor.TYPE_ORIENTATION);

            // Motion and stationary detection need API 24 (N) and the step types need API 19
            // (KITKAT); types not added here are never looked up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //运动检测
                mSensorNameList.add(Sensor.TYPE_MOTION_DETECT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSensorNameList.add(Sensor.TYPE_STATIONARY_DETECT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSensorNameList.add(Sensor.TYPE_STEP_COUNTER);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mSensorNameList.add(Sensor.TYPE_STEP_DETECTOR);
            }

            Iterator<Integer> iterator = mSensorNameList.iterator();

            // Types are checked in list order. The first type with no default sensor ends the
            // scan, and the reset timers are still built. Sensors found before it stay in the
            // list.
            boolean sensorFinded = true;
            while (iterator.hasNext()) {
                Integer sensorName = iterator.next();
                Sensor tmpSensor = mSensorManager.getDefaultSensor(sensorName);
                if (tmpSensor != null) {
                    mValidSensorList.add(tmpSensor);
                } else {
                    sensorFinded = false;
                    break;
                }
            }
            if (!sensorFinded) LogUtils.d(TAG + "sensor scan ended at a missing type");

            // Each motion event re-arms this 3000 ms timer; when it fires it sets ismotion back to
            // null and stops itself, so an old reading does not linger. The two timers below work
            // the same way for isstationary and isstep.
            mSensorIsMotionResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.ismotion = null;
                    mSensorIsMotionResetTimer.stop();
                    LogUtils.d(TAG + "ismotion reset");
                }
            }).setInterval(3000);

            mSensorIsStationaryResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.isstationary = null;
                    mSensorIsStationaryResetTimer.stop();
                    LogUtils.d(TAG + "isstationary reset");
                }
            }).setInterval(3000);

            mSensorStepDetectResetTimer = new TimerJob().setRunnable(new Runnable() {
                @Override
                public void run() {
                    mCurrentSensorData.isstep = null;
                    LogUtils.d(TAG + "stepdetect reset");
                    mSensorStepDetectResetTimer.stop();
                }
            }).setInterval(3000);
        }
    }

    private boolean isConfigPermit() {
        SharedPreferences sharedPreferences = ConfigCenter.getConfigSharePreference(context);

        // The default of true means reporting is allowed until the config explicitly stores false.
        return sharedPreferences.getBoolean("is_permit_navi_report_sensor", true);
    }


    /**
     * Returns true only on the call that actually starts listening; it returns false when already
     * started, when there is no SensorManager, or when config forbids it. A sensor that fails to
     * register is logged and skipped, and the provider still counts as started.
     */
    public boolean start() {
        boolean ret = false;
        if (!isStarted && mSensorManager != null) {
            if (isConfigPermit()) {
                LogUtils.d(TAG + "start");
                Iterator<Sensor> iterator = mValidSensorList.iterator();
                while (iterator.hasNext()) {
                    Sensor tmpSensor = iterator.next();
                    if (tmpSensor != null) {
                        try {
                            mSensorManager.registerListener(this, tmpSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
                        } catch (Throwable e){
                            LogUtils.log(e);
                        }
                    }
                }

                isStarted = true;
                ret = true;
            }else {
                ret = false;
            }
        }
        return ret;
    }


    /**
     * Unregisters every sensor for this listener and clears the snapshot, so readings from one run
     * do not show up after the next start(); the timeout job calls this.
     */
    public synchronized void stop() {

        if (isStarted) {
            LogUtils.d(TAG + "stop");
            if (mSensorManager != null) {
                try {
                    mSensorManager.unregisterListener(this);
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
            }
            //清理资源
            mCurrentSensorData.reset();
            isStarted = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Drops events with no values, since every case reads values[0] or copies the array.
        if (sensorEvent == null || sensorEvent.values == null || sensorEvent.values.length == 0) return;
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_PRESSURE:
                // Converts pressure in hPa to altitude against the 1013.25 hPa standard
                // atmosphere; for example, 900 hPa gives about 990 m.
                float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                        sensorEvent.values[0]);
                mCurrentSensorData.altitude = altitude;
                break;
            case Sensor.TYPE_ORIENTATION:
                // Copied because the framework may reuse the values array for later events.
                mCurrentSensorData.orientation = sensorEvent.values.clone();
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                // The float reading is truncated to int; the step detector reports 1.0 per step,
                // stored as 1.
                mCurrentSensorData.isstep = (int) sensorEvent.values[0];
                mSensorStepDetectResetTimer.resetAndStartAtNextInterval();
                LogUtils.d(TAG + "TYPE_STEP_DETECTOR" + mCurrentSensorData.isstep);
                break;
            case Sensor.TYPE_MOTION_DETECT:
                mCurrentSensorData.ismotion = (int) sensorEvent.values[0];
                mSensorIsMotionResetTimer.resetAndStartAtNextInterval();
                LogUtils.d(TAG + "TYPE_MOTION_DETECT" + mCurrentSensorData.ismotion);
                break;
            case Sensor.TYPE_STATIONARY_DETECT:
                mCurrentSensorData.isstationary = (int) sensorEvent.values[0];
                mSensorIsStationaryResetTimer.resetAndStartAtNextInterval();
                LogUtils.d(TAG + "TYPE_STATIONARY_DETECT" + mCurrentSensorData.isstationary);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                // Cumulative step count since boot, reported as a float and truncated to int.
                mCurrentSensorData.stepcount = (int) sensorEvent.values[0];
                break;
            default:
                break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Every field is boxed so that null means no reading yet; getJsonObj leaves null fields out.
     */
    public static class SensorDataModel implements Cloneable {

        //气压测定的海拔高度
        public Float altitude;
        //方向传感器数据
        public float[] orientation;
        //是否移动
        public Integer ismotion;
        //是否静止
        public Integer isstationary;
        //设备启动以来步数
        public Integer stepcount;
        //步行检测
        public Integer isstep;
        //GNSS模型修正值
        public Double modelvalue;

        public SensorDataModel(Float altitude, float[] orientation, Integer ismotion, Integer isstationary,
                               Integer stepcount, Integer isstep, Double modelvalue) {
            this.altitude = altitude;
            this.orientation = orientation;
            this.ismotion = ismotion;
            this.isstationary = isstationary;
            this.stepcount = stepcount;
            this.isstep = isstep;
            this.modelvalue = modelvalue;
        }


        public SensorDataModel() {
        }

        public void reset() {
            this.altitude = null;
            this.orientation = null;
            this.ismotion = null;
            this.isstationary = null;
            this.stepcount = null;
            this.isstep = null;
            this.modelvalue = null;
        }

        /**
         * putOpt skips null values, so unset fields are absent from the result, but "orientation"
         * is always present, as an empty array when there is no reading. A JSONException, such as
         * a NaN or infinite value, makes the whole result null.
         */
        public JSONObject getJsonObj() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();

                jsonObject.putOpt("altitude", altitude);

                JSONArray orientation_array = new JSONArray();
                if (orientation != null) {
                    for (int i = 0; i < orientation.length; i++) {
                        orientation_array.put(orientation[i]);
                    }
                }
                jsonObject.putOpt("orientation", orientation_array);

                jsonObject.putOpt("ismotion", ismotion);
                jsonObject.putOpt("isstationary", isstationary);
                jsonObject.putOpt("isstep", isstep);
                jsonObject.putOpt("stepcount", stepcount);
                jsonObject.putOpt("modelvalue", modelvalue);
            } catch (JSONException ex) {
                LogUtils.log(getClass(), ex);
                jsonObject = null;
            }

            return jsonObject;
        }

        /**
         * Object.clone makes a shallow copy, so the orientation array is shared with the original;
         * it returns null if cloning throws.
         */
        public SensorDataModel clone() {
            SensorDataModel object = null;
            try {
                object = (SensorDataModel) super.clone();
            } catch (Throwable t) {
                LogUtils.log(t);
            }
            return object;
        }
    }

    //获取GNSS模型修正值并存储到mCurrentSensorData
    public void refreshModelValue() {
        GNSSModelApply.GNSSModelValue modelValue =  SensorAPI.Debug.getGNSSModelValue();
        // The model value is used only if it is less than 10 s old; for example, a value stamped
        // 12 s ago, or no value at all, gives the -1 marker.
        if (modelValue != null && System.currentTimeMillis() - modelValue.time < 10 * 1000){
            mCurrentSensorData.modelvalue = modelValue.value;
        }else {
            mCurrentSensorData.modelvalue = (double)-1;
        }
        LogUtils.d(TAG + "refreshModelValue" + " modelValue:" + (modelValue != null ? String.valueOf(modelValue.value) : "null") + "outputVal:" + mCurrentSensorData.modelvalue);
        mCurrentSensorData.clone();
    }


    /**
     * Order matters: start() first (a no-op if already running), then refresh the model value,
     * then restart the 15 s stop timer from now, and return a copy so callers never see later
     * sensor writes to scalar fields.
     */
    public SensorDataModel getCurrentSensorData() {
        LogUtils.d(TAG + "getCurrentSensorData");
        start(); //认为调用getCurrentSensorData时需要传感器数据
        refreshModelValue();
        // Stopping before startAtNextInterval makes the countdown run from this read, not from an
        // earlier one.
        mTimeoutStopJob.stop();
        mTimeoutStopJob.startAtNextInterval();
        return mCurrentSensorData.clone();
    }
}
