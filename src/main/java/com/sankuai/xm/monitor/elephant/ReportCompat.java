/*
 * Routes monitoring events to one of two reporting back ends, chosen once in the constructor by
 * isTest. When isTest is true, an EleReportHandler converts each event to a ReportBean, which is
 * passed with a numeric priority to the ReportManager singleton. When it is false, each event is
 * wrapped in a ReportEvent and handed to a ReportManagerOld, which buffers events to files. Every
 * public method branches on the same flag. Path changes and cache clearing have an effect only on
 * the file-based path.
 */
package com.sankuai.xm.monitor.elephant;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.elephant.db.ReportEvent;
import com.sankuai.xm.monitor.report.EleReportHandler;
import com.sankuai.xm.monitor.report.ReportManager;
import com.sankuai.xm.monitor.report.db.ReportBean;

import java.util.Map;

/**
 * 大象上报兼容
 * 1、兼容老版本大象上报
 * 2、兼容基于EleReportHandler与ReportManager的大象基础信息上报
 */
public class ReportCompat {

    /**
     * Non-null only when isTest was false at construction; reportManager and reportHandler are
     * non-null only in the opposite case.
     */
    private ReportManagerOld reportManagerOld;

    private ReportManager reportManager;
    private EleReportHandler reportHandler;
    /**
     * Set only by the constructor, so every later branch picks the same back end that the
     * constructor built.
     */
    private volatile boolean isTest = false;


    public ReportCompat(Context context, ElephantEnvInfo envInfo, boolean isTest) {
        this.isTest = isTest;
        MLog.i("ElephantMonitorService", "report ReportCompat, isTest=" + isTest);
        // The ReportManager singleton is initialised with the context before use, and release()
        // later releases that same instance.
        if (isTest) {
            this.reportManager = ReportManager.getInstance();
            this.reportManager.init(context);
            this.reportHandler = new EleReportHandler();
        } else {
            this.reportManagerOld = new ReportManagerOld(context, envInfo);
        }
    }

    /**
     * 上报日志路径改变
     */
    public void changePathForUid() {
        // File names include the uid, so they are recomputed first. setNewCurrLogFilePath then
        // creates any missing files and forces buffered events to be moved and reported. If the
        // file cache was never initialised, the resulting LogReportException is only printed.
        if (!isTest) {
            reportManagerOld.setLogFilePath();
            try {
                reportManagerOld.setNewCurrLogFilePath();
            } catch (LogReportException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报埋点,低频
     *
     * @param kvMap 上报的Map对象
     */
    public synchronized void logEvent(String type, Map<String, Object> kvMap) {
        if (isTest) {
            // Priorities passed to ReportManager: 19 for ordinary events, 20 for traffic, 8 for
            // real-time and 3 for errors. The private logEvent treats values below 11 as real-time
            // or error when logging.
            logEvent(type, kvMap, 19);
        } else {
            ReportEvent logReportEvent = new ReportEvent(type, kvMap);
            MLog.i("ElephantMonitorService", "LogReport.logEvent, event = " + logReportEvent.toString());
            reportManagerOld.logEvent(logReportEvent);
        }
    }

    /**
     * 上报流量埋点
     *
     * @param kvMap 上报的Map对象
     */
    public synchronized void logTrafficEvent(String type, Map<String, Object> kvMap) {
        if (isTest) {
            logEvent(type, kvMap, 20);
        } else {
            // Traffic events share the ordinary buffered path of ReportManagerOld; only the test
            // path gives them their own priority.
            ReportEvent logReportEvent = new ReportEvent(type, kvMap);
            MLog.i("ElephantMonitorService", "LogReport.logEvent, event = " + logReportEvent.toString());
            reportManagerOld.logEvent(logReportEvent);
        }
    }

    /**
     * 上报实时埋点
     *
     * @param kvMap 上报的Map对象
     */
    public synchronized void logRealTimeEvent(String type, Map<String, Object> kvMap) {
        if (isTest) {
            logEvent(type, kvMap, 8);
        } else {
            ReportEvent logReportEvent = new ReportEvent(type, kvMap);
            MLog.i("ElephantMonitorService", "LogReport.logRealTimeEvent, event = " + logReportEvent.toString());
            reportManagerOld.logRealTimeEvent(logReportEvent);
        }
    }

    /**
     * 上报异常埋点
     *
     * @param kvMap 上报的Map对象
     */
    public synchronized void logErrorEvent(String type, Map<String, Object> kvMap) {
        if (isTest) {
            logEvent(type, kvMap, 3);
        } else {
            ReportEvent logReportEvent = new ReportEvent(type, kvMap);
            MLog.i("ElephantMonitorService", "LogReport.logErrorEvent, event = " + logReportEvent.toString());
            reportManagerOld.logErrorEvent(logReportEvent);
        }
    }

    /**
     * 上报日志
     *
     * @param type  上报的行为
     * @param kvMap 上报的Map对象
     */
    private synchronized void logEvent(String type, Map<String, Object> kvMap, int priority) {
        // reportHandler is set only in test mode, so this method does nothing on the file-based
        // path.
        if (null != reportHandler) {

            ReportBean reportBean = reportHandler.converToReportBean(type, kvMap);
            // Values longer than 10240 characters are dropped with only a log line; for example, a
            // 12000-character value is never reported.
            if (reportBean != null && !TextUtils.isEmpty(reportBean.value) && reportBean.value.length() > 10240) {
                MLog.i("ElephantMonitorService", "LogReport.logEvent, value is to large" + reportBean.value.length());
                return;
            }
            if (null == reportBean) {
                MLog.i("ElephantMonitorService", "LogReport.logEvent, reportBean is null");
                return;
            }

            // Example: priority 3 logs as an error event, 8 as a real-time event, and 19 or 20 as
            // an ordinary event.
            if (priority < 11) {
                if (priority == 3) {
                    MLog.i("ElephantMonitorService", "LogReport.logErrorEvent, event = " + reportBean.value);
                } else {
                    MLog.i("ElephantMonitorService", "LogReport.logRealTimeEvent, event = " + reportBean.value);
                }
            } else {
                MLog.i("ElephantMonitorService", "LogReport.logEvent, event = " + reportBean.value);
            }

            if (null != reportBean) {
                reportBean.priority = priority;
                // The priority is stored on the bean before it goes to the ReportManager
                // singleton, the same instance held in reportManager.
                ReportManager.getInstance().report(reportBean);
            }
        }
    }

    /**
     * 清空缓存中尚未持久化的日志
     */
    public void clearLogCache() {
        if (!isTest) {
            reportManagerOld.clearLogCache();
        }
    }

    /**
     * isLogout matters only for the file-based path, where it skips writing still-buffered events.
     */
    public void release(boolean isLogout) {
        if (isTest) {
            reportManager.release();
        } else {
            reportManagerOld.release(isLogout);
        }
    }
}
