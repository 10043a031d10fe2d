/*
 * Turns Megrez events into JSON lines written through Alog.wRaw under tag "Megrez", and writes
 * only while the shared PID is 0. Each event builds a MegrezLogModel, whose constructor stamps
 * time and version; the handler fills the fields for that event and getJson serialises it. Passive
 * GPS fixes are not written at once: they go into a 30-entry cache that is flushed just before the
 * record of the next Megrez start, so the log keeps the fixes that led up to it.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.model.SensorConfig;
import com.meituan.android.common.locate.reporter.CollectorJarManager;
import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * megrez 记录日志类,以PID决定MegrezLogManager 是否写入日志,0为需要写入，非0为不需要写入
 */
public class MegrezLogManager implements
        MegrezEventListener {

    //RunningStatus 如下：
    private static final String LOG_TAG = "Megrez";
    /**
     * Values for the RunSt key, telling which event produced a record.
     */
    private static final String SdkStart = "SdkStart";
    private static final String SdkStop = "SdkStop";
    private static final String MegStart = "MegStart";
    private static final String MegStop = "MegStop";
    private static final String DefaultSt = "DefaultSt";
    private static final String Running = "Running";

    public static final String GpsNotLost = "GpsNotLost";

    //other const definition
    private static final String MOTION_TYPE_STR_Motionless = "Motionless";
    private static final String MOTION_TYPE_STR_Vehicle = "Vehicle";
    private static final String MOTION_TYPE_STR_Person = "Person";
    private static final String MOTION_TYPE_STR_Default = "Default";
    private static final String LOG_SENSOR_SDK_VERSION = "1.4";//传感器SDK版本

    /**
     * Static and so shared by every instance: 0 lets all handlers write, any other value makes
     * them return at once. MegrezInit.onSdkStart sets it.
     */
    static int PID = 0;
    /**
     * Passive GPS records waiting for the next flush, capped at 30 by the constructor.
     */
    private LogStoreCache mMostRecentGpsCache;
    private static final String GpsListening = "GpsListening";
    private static final String NotOnWalking = "NotOnWalking";
    private static final String HeartBeat = "HeartBeat";//心跳
    //mege start statge conditon:
    public static final String DefaultCondition = "DefaultCondition";
    public static final String TimeOut = "TimeOut";
    //megrez stop stage conditon:

    static final String SensorUnComplete = "SensorUnComplete";
    static final String InvalidTimestamp = "InvalidTimestamp";

    public MegrezLogManager() {
        mMostRecentGpsCache = new LogStoreCache(30);
    }

    private static boolean isNeedWrite() {
        return PID == 0;
    }


    /**
     * Copies name and vendor of config keys 0, 2, 1 and 3 into Accelerometer, Gyroscope, Magnetic
     * and Barometers. A missing key, a null SensorAPI instance or a null config map leaves the
     * fields null, so those keys are absent from the JSON.
     */
    private static void fillSensorInfo2Log(MegrezLogModel log) {
        if (SensorAPI.getInstance() == null || log == null) {
            return;
        }
        SparseArray<SensorConfig> configMap = SensorAPI.Debug.getSensorConfigs();
        if (configMap == null) {
            return;
        }
        //传感器sensor信息
        SensorConfig config = configMap.get(0);
        if (config != null) {
            log.Accelerometer = config.name + " " + config.vendor;
        }
        config = configMap.get(2);
        if (config != null) {
            log.Gyroscope = config.name + " " + config.vendor;
        }
        config = configMap.get(1);
        if (config != null) {
            log.Magnetic = config.name + " " + config.vendor;
        }
        config = configMap.get(3);
        if (config != null) {
            log.Barometers = config.name + " " + config.vendor;
        }
    }


    /**
     * Records only the start time and writes no log line.
     */
    @Override
    public void onSDKStart() {
        if (isNeedWrite()) {
            TimeCounter.onSdkStart();
        }
    }

    /**
     * Skips an empty condition; unlike onMegrezStop, the record carries sensor info.
     */
    @Override
    public void onSDKStop(String condition) {
        if (!isNeedWrite()) {
            return;
        }
        if (TextUtils.isEmpty(condition)) {
            return;
        }
        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = SdkStop;
        log.Condition = condition;
        fillSensorInfo2Log(log);
        Alog.wRaw(LOG_TAG, log.getJson());
    }

    /**
     * The cached GPS records are flushed first so they precede the MegStart record in the log.
     * heading becomes Direction.
     */
    @Override
    public void onMegrezStart(Location location, double heading, int cep) {
        if (!isNeedWrite()) {
            return;
        }
        if (location == null) {
            return;
        }
        flushRecent30GPSRecord();

        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = MegStart;
        log.Position = new MegrezLogModel.PositionClass();
        log.Position.Latitude = location.getLatitude();
        log.Position.Longtitude = location.getLongitude();
        log.Position.Direction = heading;
        fillSensorInfo2Log(log);
        Alog.wRaw(LOG_TAG, log.getJson());

    }

    /**
     * Clones the live list and writes the shallow copy, then empties the cache. If a write throws,
     * clear is not reached, and the entries stay for the next flush.
     */
    private void flushRecent30GPSRecord() {
        try {
            LinkedList<MegrezLogModel> clonedlist =
                    (LinkedList<MegrezLogModel>) mMostRecentGpsCache.getQueue().clone();
            for (MegrezLogModel model : clonedlist) {
                Alog.wRaw(LOG_TAG, model.getJson());
            }
            mMostRecentGpsCache.clear();
        } catch (Throwable e) {
            LogUtils.log(e);
        }

    }

    /**
     * Writes a MegStop record with the condition and no sensor info; an empty condition writes
     * nothing.
     */
    @Override
    public void onMegrezStop(String condition) {
        if (!isNeedWrite()) {
            return;
        }
        if (TextUtils.isEmpty(condition)) {
            return;
        }
        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = MegStop;
        log.Condition = condition;
        Alog.wRaw(LOG_TAG, log.getJson());
    }

    /**
     * Receives native messages relayed by MegrezInit's listener and writes them as DefaultSt
     * records with the text under Mes.
     */
    @Override
    public void onReceiveMegrezMsg(String msg) {
        if (!isNeedWrite()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = DefaultSt;
        log.Message = msg;
        Alog.wRaw(LOG_TAG, log.getJson());
    }

    /**
     * Writes nothing for inner errors.
     */
    @Override
    public void onInnerErrorHappend(int errCode) {
    }

    /**
     * Writes each inertial fix immediately. Mot is set only when the motion type is not -1, so -1
     * leaves the Mot key out of the JSON.
     */
    @Override
    public void onRunningPerSecond(InertialLocation location) {
        if (!isNeedWrite()) {
            return;
        }
        if (location == null) {
            return;
        }
        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = Running;
        log.Position = new MegrezLogModel.PositionClass();
        log.Position.Latitude = location.getLatitude();
        log.Position.Longtitude = location.getLongtitude();
        log.Position.Direction = location.getHeading();
        log.Position.Alt = (float) location.getAltitude();
        if (location.getMotionType() != -1) {
            log.Position.Mot = getMotDescription(location.getMotionType());
        }
        Alog.wRaw(LOG_TAG, log.getJson());
    }


    /**
     * Maps 0 to Motionless, 1 to Person and 2 to Vehicle; 3 and any other value give Default, so 5
     * yields "Default".
     */
    private static String getMotDescription(int motionTypeint) {
        String motionType = MegrezLogManager.MOTION_TYPE_STR_Default;
        switch (motionTypeint) {
            case 0:
                motionType = MegrezLogManager.MOTION_TYPE_STR_Motionless;
                break;
            case 1:
                motionType = MegrezLogManager.MOTION_TYPE_STR_Person;
                break;
            case 2:
                motionType = MegrezLogManager.MOTION_TYPE_STR_Vehicle;
                break;
            case 3:
                motionType = MegrezLogManager.MOTION_TYPE_STR_Default;
                break;
            default:
                break;
        }
        return motionType;
    }

    /**
     * Caches the fix instead of writing it, with bearing as Direction and speed as Vel. Once 30
     * are held, the 31st evicts the oldest.
     */
    @Override
    public void onPassiveGpsGot(Location location) {
        if (!isNeedWrite()) {
            return;
        }
        if (location == null) {
            return;
        }
        MegrezLogModel log = new MegrezLogModel();
        log.RunningStatus = GpsListening;
        log.Position = new MegrezLogModel.PositionClass();
        log.Position.Latitude = location.getLatitude();
        log.Position.Longtitude = location.getLongitude();
        log.Position.Direction = (double) location.getBearing();
        log.Position.Vel = location.getSpeed();
        mMostRecentGpsCache.add(log);
    }

    /**
     * Holds the elapsedRealtime value of the latest SDK start; that clock keeps counting through
     * sleep and ignores wall-clock changes.
     */
    private static class TimeCounter {

        private static long startTime;

        static void onSdkStart() {
            startTime = SystemClock.elapsedRealtime();
        }

    }

    /**
     * Megrez 日志模型
     */
    static class MegrezLogModel {
        /**
         * Static and rewritten by every constructor, so each model's Ver reflects the library
         * version at the latest construction.
         */
        public static String logSensorSdkVersion;

        private String buildVersion() {
            String ver = "1.4.1.6";
            String soVer = MegrezInit.getSoVersion();
            if (!TextUtils.isEmpty(soVer)) {
                ver += "." + MegrezInit.getSoVersion();
            }
            return ver;
        }

        public MegrezLogModel() {
            logSensorSdkVersion = buildVersion();
            try {
                // Local time to the second in the default time zone; if formatting throws, time
                // stays null and Time is omitted.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                time = df.format(new Date());
            } catch (Throwable t) {
                time = null;
            }
        }

        public String time;//message time
        public String RunningStatus;
        public String Accelerometer;
        public String Gyroscope;
        public String Magnetic;
        public String Barometers;
        public String Tag;
        public String Message;
        public String Condition;
        public PositionClass Position;

        /**
         * putOpt skips null values, so unset fields and an unset Position are left out rather than
         * written as null. Mot goes at the top level, not inside Pos. A JSONException gives null.
         */
        String getJson() {
            String jsonStap = "";
            JSONObject postJson = new JSONObject();
            try {
                postJson.putOpt("Time", time);
                postJson.putOpt("Ver", logSensorSdkVersion);
                postJson.putOpt("CoVer", CollectorJarManager.getCollectVersion());
                postJson.putOpt("RunSt", RunningStatus);
                postJson.putOpt("Acc", Accelerometer);
                postJson.putOpt("Gyr", Gyroscope);
                postJson.putOpt("Mag", Magnetic);
                postJson.putOpt("Baro", Barometers);
                postJson.putOpt("Con", Condition);
                postJson.putOpt("Mes", Message);
                postJson.putOpt("Tag", Tag);
                if (Position != null) {
                    JSONObject postJsonPos = new JSONObject();
                    postJsonPos.putOpt("Lat", Position.Latitude);
                    postJsonPos.putOpt("Lng", Position.Longtitude);
                    postJsonPos.putOpt("Dir", Position.Direction);
                    postJsonPos.putOpt("Alt", Position.Alt);
                    postJsonPos.putOpt("Vel", Position.Vel);
                    postJson.putOpt("Pos", postJsonPos);
                    postJson.putOpt("Mot", Position.Mot);
                }
                jsonStap = postJson.toString();
            } catch (JSONException e) {
                LogUtils.log(this.getClass(), e);
                jsonStap = null;
            }
            return jsonStap;
        }

        /**
         * Boxed types let unset values stay null, so their keys are omitted from Pos.
         */
        public static class PositionClass {

            public Double Longtitude;
            public Double Latitude;
            public Double Direction;
            public Float Alt;//altitude
            public Float Vel;//velocity
            public String Mot;

        }

    }
}
