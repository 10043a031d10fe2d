/*
 * Sends a single error event straight to the report endpoint. getJson wraps the event with the
 * device and app fields from ElephantMonitorService's environment info, and run posts the result
 * through report.
 */
package com.sankuai.xm.monitor.elephant;

import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.elephant.db.ReportEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorReportTask extends AbstractReportTask {
    private ReportEvent event;


    public ErrorReportTask(ReportEvent event) {
        this.event = event;
    }

    @Override
    protected String getUrl() {
        return "https://api.report.example/events/api/sdk/v1/xm";
    }

    @Override
    protected JSONObject getJson() {
        // Stays null if the service was never created, because getInstance throws and the
        // exception is caught below; report then sends nothing.
        JSONObject json = null;
        try {
            ElephantEnvInfo envInfo = ElephantMonitorService.getInstance().getEnvInfo();
            if (envInfo != null) {
                json = new JSONObject();
                json.put("ai", envInfo.appId);
                json.put("did", envInfo.deviceId);
                json.put("dm", envInfo.deviceModel);
                json.put("dtk", "");
                // pv holds the Android OS release string; the app version goes under av.
                json.put("pv", android.os.Build.VERSION.RELEASE);
                json.put("pt", "Android");
                json.put("manuf", envInfo.manufacturer);
                json.put("av", envInfo.appVersion);
                json.put("sv", envInfo.sdkVersion);
                json.put("an", envInfo.appName);
                // Writes the uid current at send time into the event's values.
                event.updateLogValue("uid", envInfo.uid);
                JSONArray eventArray = new JSONArray();
                eventArray.put(event.getJsonObject());
                json.put("events", eventArray);
            }

        } catch (Exception e) {
            MLog.e(this, "ErrorReportTask.run.getJson,e=" + e.getMessage());
        }
        return json;
    }

    @Override
    public void run() {
        try {
            // The success flag is ignored and failures are only printed, so a failed error report
            // is not retried here.
            report();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
