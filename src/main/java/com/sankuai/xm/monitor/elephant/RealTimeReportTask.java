/*
 * Sends a single ReportEvent without going through log files. getJson wraps the event in the same
 * envelope LogReportTask builds, but fills the platform, app and SDK fields from the live
 * environment info and writes the current uid into the event first. run hands off to the inherited
 * report and prints any Exception rather than letting it escape.
 */
package com.sankuai.xm.monitor.elephant;

import android.os.Build;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.elephant.db.ReportEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeReportTask extends AbstractReportTask {
    private ReportEvent event;

    public RealTimeReportTask(ReportEvent event) {
        this.event = event;
    }

    @Override
    protected String getUrl() {
        return "https://api.report.example/events/api/sdk/v1/xm";
    }

    @Override
    protected JSONObject getJson() {
        JSONObject job = null;
        try {
            ElephantEnvInfo envInfo = ElephantMonitorService.getInstance().getEnvInfo();
            // Without environment info no envelope can be built, so null is returned before any
            // field is set.
            if (envInfo == null) {
                return job;
            }

            job = new JSONObject();
            job.put("ai", envInfo.appId);
            job.put("did", envInfo.deviceId);
            job.put("dm", envInfo.deviceModel);
            job.put("dtk", "");
            job.put("pv", android.os.Build.VERSION.RELEASE);
            job.put("pt", "Android");
            job.put("manuf", envInfo.manufacturer);
            job.put("av", envInfo.appVersion);
            job.put("sv", envInfo.sdkVersion);
            job.put("an", envInfo.appName);
            // The uid is written before getJsonObject is called, so it is in place when the event
            // is turned into JSON.
            event.updateLogValue("uid", envInfo.uid);
            JSONArray jarr = new JSONArray();
            // The local name shadows the field, hence this.event on the right-hand side.
            JSONObject event = this.event.getJsonObject();
            jarr.put(event);
            job.put("events", jarr);
        } catch (Exception e) {
            MLog.e(this, "RealTimeReportTask.run.getJson,e=" + e.getMessage());
        }
        return job;
    }

    @Override
    public void run() {
        try {
            report();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
