/*
 * Sends one batch of stored reports as a single JSON POST and writes the outcome back through
 * ReportManager. generateBody wraps environment fields and each bean's value, parsed as a JSON
 * object, into an "events" array; run posts it, reads "rescode" from the reply and calls
 * removeToDB on 0 or updateFail otherwise. An empty body, an empty reply or a thrown exception
 * also marks the batch as failed. The optional callback, set with setIReportCallBack before run,
 * receives the success flag, and traffic statistics are recorded around the request.
 */
package com.sankuai.xm.monitor.report;

import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.base.util.net.HttpTimeSelector;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.monitor.elephant.ElephantEnvInfo;
import com.sankuai.xm.monitor.elephant.ElephantMonitorService;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.monitor.report.db.ReportBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传上报数据到服务
 */
public class ReportTask implements Runnable {


    /**
     * Set to null after it is called on the non-exception paths.
     */
    private IReportCallBack iReportCallBack;
    /**
     * The constructor keeps the caller's list itself, so status changes made in generateBody show
     * on the caller's beans.
     */
    List<ReportBean> reportBeanList;

    public ReportTask(List<ReportBean> reportBeanList) {
        this.reportBeanList = reportBeanList;
    }
    @Override
    public void run() {
        // Created before the try so the request can be measured; endTraffic is reached only when
        // the request completes without throwing.
        TrafficStatisticsContext.TrafficStatistics statistics = TrafficStatisticsContext.TrafficStatistics.create();
        try {
            String body = generateBody();
            MLog.i(this,"report body length" + (body == null ? 0 : body.length()));
            // generateBody returns null for an empty list, missing environment info or any JSON
            // error, and each of these ends here with the whole batch marked failed.
            if (TextUtils.isEmpty(body)) {
                MLog.i(this, "report LogReportTask.run, body is empty or null");
                if (reportBeanList != null&&!reportBeanList.isEmpty()) {
                    ReportManager.getInstance().updateFail(reportBeanList);
                }
                if (iReportCallBack != null) {
                    iReportCallBack.doTaskFinished(false);
                    iReportCallBack = null;
                }
            } else {
                HttpTimeSelector httpTimeSelector = new HttpTimeSelector();
                HttpRequest.keepAlive(true);
                // The selector's read time is used for both the connect and the read timeout.
                HttpRequest httpRequest = HttpRequest.post("https://api.report-service.example/events/api/sdk/v1/xm")
                        .readTimeout(httpTimeSelector.getReadTime())
                        .connectTimeout(httpTimeSelector.getReadTime())
                        .header("Content-Type", "application/json");
                String reqBody = body;
                // Request headers are captured before send(), since a connection's request
                // properties can no longer be read once it is connected.
                statistics.setURL(httpRequest.url()).
                        setRequestHeader(httpRequest.getConnection().getRequestProperties()).setRequestBodyLength(reqBody.length());
                httpRequest.send(reqBody);
                String response = httpRequest.body();
                statistics.setResponseHeader(httpRequest.headers()).setResponseBodyLength(response == null? 0:response.length());

                boolean isSuccess = false;
                if (!TextUtils.isEmpty(response)) {
                    JSONObjectWrapper jsonObject = new JSONObjectWrapper(response);
                    // Only rescode 0 counts as success; a reply of {"rescode":1} keeps the rows
                    // and gives them status 10 through updateFail.
                    int rescode = jsonObject.getInt("rescode");

                    if (rescode == 0) {
                        isSuccess = true;
                        //删除上送的数据死训，排除重复上送
                        ReportManager.getInstance().removeToDB(reportBeanList);
                    } else {
                        //上送失败，更新状态等待下次上传
                        ReportManager.getInstance().updateFail(reportBeanList);
                    }
                } else {
                    //没有返回，更新状态等待下次上传
                    ReportManager.getInstance().updateFail(reportBeanList);
                }
                // isReportContinue here only feeds the log line, at the cost of one count query
                // per upload.
                MLog.i(this, "report LogReportTask.run.response = " + response + " reqbody length=" + statistics.reqBodySize + " "+ReportManager.getInstance().isReportContinue());
                statistics.endTraffic();
                if (iReportCallBack != null) {
                    iReportCallBack.doTaskFinished(isSuccess);
                    iReportCallBack = null;
                }
            }
        } catch (Exception e) {
            MLog.e(this, "LogReportTask.run.e = " + e.getMessage());
            ReportManager.getInstance().updateFail(reportBeanList);
            // Unlike the normal paths, the callback is not cleared here.
            if (iReportCallBack != null) {
                iReportCallBack.doTaskFinished(false);
            }
        }catch (OutOfMemoryError e){
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to still
            // mark the batch failed.
            MLog.e(this, "LogReportTask.run,OutOfMemoryError，e=" + e.getMessage());
            ReportManager.getInstance().updateFail(reportBeanList);
            if (iReportCallBack != null) {
                iReportCallBack.doTaskFinished(false);
            }
        }
    }

    /**
     * Body shape: {"ai":…,"did":…,…,"an":…,"events":[{…},{…}]}, one events entry per bean in list
     * order; "dtk" is sent empty.
     */
    private String generateBody() {
        String body = null;
        if (reportBeanList != null&&!reportBeanList.isEmpty()) {
            try {
                ElephantEnvInfo envInfo = ElephantMonitorService.getInstance().getEnvInfo();
                if (envInfo != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ai", envInfo.appId);
                    jsonObject.put("did", envInfo.deviceId);
                    jsonObject.put("dm", envInfo.deviceModel);
                    jsonObject.put("dtk", "");
                    jsonObject.put("pv", Build.VERSION.RELEASE);
                    jsonObject.put("pt", "Android");
                    jsonObject.put("manuf", envInfo.manufacturer);
                    jsonObject.put("av", envInfo.appVersion);
                    jsonObject.put("sv",envInfo.sdkVersion);
                    jsonObject.put("an", envInfo.appName);
                    ReportBean reportBean;
                    int size = reportBeanList.size();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject object = null;
                    for (int i = 0; i < size; i++) {
                        reportBean = reportBeanList.get(i);
                        // Only the in-memory beans change; this loop writes nothing to the
                        // database.
                        reportBean.status = 5;
                        // Each value must parse as a JSON object; one that fails aborts the whole
                        // body, so the batch gets null and is marked failed.
                        object = new JSONObject(reportBean.value);
                        jsonArray.put(object);
                    }
                    jsonObject.put("events", jsonArray);
                    body = jsonObject.toString();
                }
            } catch (Exception e) {
                MLog.e(this,
                        "ErrorReportTask.run.getJson,e=" + e.getMessage());
            }
        }
        return body;
    }
    /**
     * Must be called before run; without it the outcome is only written to the database.
     */
    public void setIReportCallBack(IReportCallBack iReportCallBack) {
        this.iReportCallBack = iReportCallBack;
    }

    /**
     * success is true only when the server answered with rescode 0.
     */
    public interface IReportCallBack {
        void doTaskFinished(boolean success);
    }
}
