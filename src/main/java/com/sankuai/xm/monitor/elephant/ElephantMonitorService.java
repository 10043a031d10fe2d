/*
 * Process-wide entry point for event logging. create builds the single instance, fills the static
 * ElephantEnvInfo with app and device details and hands it to a ReportCompat; getInstance returns
 * the instance or throws LogReportException until create has run. The log methods forward events
 * to ReportCompat unless monitoring was closed with openOrCloseMonitor, and release passes the
 * closed state on. setUid, setAppVersion and the session ID update the shared environment or the
 * state of this instance.
 */
package com.sankuai.xm.monitor.elephant;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.log.MLog;

import java.util.Map;
import java.util.UUID;

public class ElephantMonitorService {
    private Context mContext;
    private static ElephantMonitorService mInstance;
    /**
     * Static and shared: setAppVersion can fill it before create, and the constructor fills the
     * other fields of this same object.
     */
    private static ElephantEnvInfo mEnvInfo = new ElephantEnvInfo();
    private static boolean isTest = false;
    /**
     * Checked by each log method; release still runs and receives the flag.
     */
    private static boolean mMonitorClosed = false;

    private ElephantMonitorService(Context context, short appId, String sdkVersion) {
        mContext = context;
        mEnvInfo.appId = appId;
        mEnvInfo.appName = PhoneHelper.getAppName(context, context.getPackageName());
        mEnvInfo.deviceId = PhoneHelper.getDXDeviceId(mContext, appId);
        mEnvInfo.deviceModel = PhoneHelper.getDeviceModel();
        mEnvInfo.manufacturer = Build.MANUFACTURER;
        mEnvInfo.sdkVersion = handleSdkVersion(sdkVersion);
        reportCompat = new ReportCompat(context, mEnvInfo, true);
        MLog.i("ElephantMonitorService", "ElephantMonitorService new ");
    }

    public static synchronized void create(Context context, short appId, String sdkVersion) {
        if (mInstance == null) {
            mInstance = new ElephantMonitorService(context, appId, sdkVersion);
        }
    }

    public static synchronized ElephantMonitorService getInstance() throws LogReportException {
        if (mInstance == null) {
            throw new LogReportException(3, "ElephantMonitorService do not created");
        }
        return mInstance;
    }

    public static void setTest(boolean test) {
        isTest = test;
    }

    private ReportCompat reportCompat;

    public void setUid(long uid) {
        // Only a real change switches ReportCompat's path, so repeated calls with the same uid do
        // nothing.
        if (mEnvInfo.uid != uid) {
            mEnvInfo.uid = uid;
            reportCompat.changePathForUid();
        }
    }

    public static void setAppVersion(String appVersion) {
        if (appVersion.equals("3.2.25")) {
            appVersion = handleSdkVersion(appVersion);
        }
        mEnvInfo.appVersion = appVersion;
    }

    public void clearLogCache() {
        reportCompat.clearLogCache();
    }

    /**
     * 当项目中不想使用上报功能时，调用此方法关闭上报
     *
     * @param isOpen true为开启 false为关闭 默认为开启状态
     */
    public static void openOrCloseMonitor(boolean isOpen) {
        // Static, so it applies to the whole process and takes effect for the next log call.
        mMonitorClosed = !isOpen;
    }

    private static String handleSdkVersion(String sdkVersion) {
        try {
            String[] vers = sdkVersion.split("\\.");
            if (vers.length != 3) {
                sdkVersion = vers[0] + "." + vers[1] + "." + vers[2];
            }
        } catch (Exception e) {

        }

        return sdkVersion;
    }

    private String mCurrentSessionId;

    public String getCurrentSessionId() {
        // Created on the first request and kept for this instance unless setCurrentSessionId
        // replaces it; an empty value also triggers a new ID.
        if (TextUtils.isEmpty(mCurrentSessionId)) {
            mCurrentSessionId = UUID.randomUUID().toString();
        }
        return mCurrentSessionId;
    }

    /**
     * 外部不需要调用该方法
     */
    public void setCurrentSessionId(String mCurrentSessionId) {
        this.mCurrentSessionId = mCurrentSessionId;
    }

    /**
     * These methods and release are synchronized on the instance, so calls into ReportCompat made
     * through them from different threads run one at a time.
     */
    public synchronized void logEvent(String eventKey, Map<String, Object> logValueMap) {
        if (!mMonitorClosed) {
            reportCompat.logEvent(eventKey, logValueMap);
        }
    }

    public synchronized void logTrafficEvent(String eventKey, Map<String, Object> logValueMap) {
        if (!mMonitorClosed) {
            reportCompat.logTrafficEvent(eventKey, logValueMap);
        }
    }


    public synchronized void logRealTimeEvent(String eventKey, Map<String, Object> logValueMap) {
        if (!mMonitorClosed) {
            reportCompat.logRealTimeEvent(eventKey, logValueMap);
        }
    }

    public synchronized void logErrorEvent(String eventKey, Map<String, Object> logValueMap) {
        if (!mMonitorClosed) {
            reportCompat.logErrorEvent(eventKey, logValueMap);
        }
    }

    public synchronized void release() {
        reportCompat.release(mMonitorClosed);
    }

    public ElephantEnvInfo getEnvInfo() {
        return mEnvInfo;
    }
}
