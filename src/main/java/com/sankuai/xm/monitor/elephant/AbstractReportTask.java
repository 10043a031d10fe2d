/*
 * Base for tasks that POST a JSON report: subclasses supply the URL and the payload, and report
 * sends it, records traffic statistics and reads the server's result code.
 */
package com.sankuai.xm.monitor.elephant;

import android.text.TextUtils;

import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.log.MLog;

import org.json.JSONObject;

public abstract class AbstractReportTask implements Runnable {

    protected abstract String getUrl();

    protected abstract JSONObject getJson();

    protected boolean report() throws Exception {
        JSONObject json = getJson();
        // A null payload means there is nothing to send; no request is made and the report counts
        // as failed.
        if (json == null) {
            MLog.i(this, "LogReportTask.run, no log data");
            return false;
        }
        TrafficStatisticsContext.TrafficStatistics ts = TrafficStatisticsContext.TrafficStatistics.create();
        HttpRequest.keepAlive(true);
        HttpRequest request = HttpRequest.post(getUrl());
        request.readTimeout(10000).connectTimeout(5000)
                .header("Content-Type", "application/json");
        String body = json.toString();
        // The request and response lengths recorded here are String character counts, not encoded
        // byte counts.
        ts.setURL(request.url()).setRequestHeader(request.getConnection().getRequestProperties())
                .setRequestBodyLength(body != null ? body.length() : 0L);
        request.send(body);
        String response = request.body();
        ts.setResponseHeader(request.headers()).setResponseBodyLength(response != null ? response.length() : 0L).endTraffic();
        // The report succeeds only when the response is non-empty and its rescode is 0. Exceptions
        // from the request are not caught here and reach the caller.
        if (!TextUtils.isEmpty(response)) {
            MLog.i(this, "LogReportTask.run.response = " + response);
            JSONObjectWrapper bodyWrapper = new JSONObjectWrapper(response);
            int rescode = bodyWrapper.getInt("rescode");
            return 0 == rescode;
        }
        return false;
    }
}
