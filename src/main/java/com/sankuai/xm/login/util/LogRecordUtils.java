/*
 * Static facade over MonitorUtils for event reporting: timed async events are started, staged,
 * ended or cancelled by an event name and key pair, plain events are logged with optional
 * parameters, and reportActive sends at most one active event per key per calendar day.
 */
package com.sankuai.xm.login.util;

import android.text.TextUtils;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.monitor.AsyncStage;
import com.sankuai.xm.monitor.MonitorType;
import com.sankuai.xm.monitor.MonitorUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogRecordUtils {


    /**
     * The five async methods are static synchronized, so they share the class lock and run one at
     * a time; the logEvent methods are not locked.
     */
    public synchronized static void asyncLogEventStart(String eventName, String key) {
        MonitorUtils.asyncLogEventStart(eventName, key);
    }

    public synchronized static void asyncLogEventEnd(String eventName, String key, Map<String, Object> params) {
        // Ending an event tags it with MonitorType.ELEPHANT, unlike the other async calls, which
        // pass no type.
        MonitorUtils.asyncLogEventEnd(eventName, key, params, MonitorType.ELEPHANT);
    }

    public synchronized static void asyncMultiStageLogEvent(String eventName, String key, AsyncStage stage, HashMap<String, Object> params) {
        MonitorUtils.asyncMultiStageLogEvent(eventName, key, stage, params);
    }

    public synchronized static void asyncLogEventCancel(String eventName, String key) {
        MonitorUtils.asyncLogEventCancel(eventName, key);
    }

    public synchronized static boolean asyncLogEventExist(String eventName, String key) {
        return MonitorUtils.asyncLogEventExist(eventName, key);
    }

    public static void logEvent(String eventName) {
        // Passes a null map, so the event carries no parameters.
        MonitorUtils.logEvent(eventName, null);
    }

    public static void logEvent(String eventName, String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        MonitorUtils.logEvent(eventName, map);
    }

    public static void logEvent(String eventName, Map<String, Object> map) {
        MonitorUtils.logEvent(eventName, map);
    }

    public static void logErrorEvent(String eventName, Map<String, Object> map) {
        MonitorUtils.logErrorEvent(eventName, map);
    }

    /**
     * 上报活跃事件，每天活跃只上报一次
     *
     * @param key 上报关键字
     */
    public static void reportActive(String key) {
        // The preference under key holds the last day reported, as yyyyMMdd text; the empty
        // default means never reported.
        String spDate = ElephantSharedPreference.getInstance().getString(key, "");
        String date = "";
        try {
            date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If formatting failed, date stays empty and nothing is sent or stored. When the stored
        // text equals today's, sending is skipped; otherwise {key: 0} goes out as the real-time
        // event active and today is saved, so a second call that day does nothing.
        if (!TextUtils.isEmpty(date) && !date.equals(spDate)) {
            Map<String, Object> activeParams = new HashMap<>();
            activeParams.put(key, 0);
            MonitorUtils.logRealTimeEvent("active", activeParams);
            ElephantSharedPreference.getInstance().edit().putString(key, date).apply();
        }
    }

    /**
     * 开始一个log session
     */
    public static void startNewLogSession() {
        MonitorUtils.startNewLogSession();
    }

    /**
     * 获取当前log sessionId
     */
    public static String getCurrentLogSessionId() {
        return MonitorUtils.getCurrentLogSessionId();
    }

    /**
     * 设置点侠的app版本
     */
    public static void setDXAppVersion(String dxAppVersion) {
        MonitorUtils.setDXAppVersion(dxAppVersion);
    }

    /**
     * 开启关闭调试模式
     */
    public static void setDebug(boolean isDebug) {
        MonitorUtils.openOrCloseMonitor(isDebug);
    }
}
