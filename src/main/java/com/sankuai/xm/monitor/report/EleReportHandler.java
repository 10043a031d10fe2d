/*
 * Turns a report key and parameter map into a ReportBean of type "ele" whose value is the JSON
 * string {nm, ts, val}, with the current user id added to the values. Conversion depends on the
 * environment info from the monitor service. When that is absent, or JSON building throws, getJson
 * returns null and converToReportBean returns null instead of a bean.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.monitor.elephant.ElephantEnvInfo;
import com.sankuai.xm.monitor.elephant.ElephantMonitorService;
import com.sankuai.xm.monitor.report.db.ReportBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EleReportHandler implements ReportHandler<String, Map<String, Object>> {

    /**
     * Field names of the built JSON: nm for the key, ts for the time, val for the value object.
     */
    private class EventKey {
        final static String NM = "nm";
        final static String TS = "ts";
        final static String VAL = "val";
    }

    @Override
    public ReportBean converToReportBean(String key, Map<String, Object> paramMap) {
        // One timestamp feeds both the JSON ts field and the bean time, so the two always match.
        long ts = System.currentTimeMillis();
        JSONObject jsonRes = getJson(key, paramMap, ts);
        ReportBean item;
        if (null != jsonRes) {
            item = new ReportBean();
            item.name = key;
            item.value = jsonRes.toString();
            item.time = ts;
            item.type = "ele";
        } else {
            item = null;
        }
        return item;
    }

    /**
     * The caller's map is copied before uid is added, so it is left unchanged. A uid entry already
     * in it is overwritten by the environment's value.
     */
    public JSONObject getJson(String key, Map<String, Object> recoardParam, long ts) {
        try {
            ElephantEnvInfo envInfo = ElephantMonitorService.getInstance().getEnvInfo();
            if (null == envInfo) {
                return null;
            }
            Map<String, Object> logValue = new HashMap<>();
            if (null != recoardParam && !recoardParam.isEmpty()) {
                logValue.putAll(recoardParam);
            }
            logValue.put("uid", envInfo.uid);
            JSONObject valObj = new JSONObject();
            if (null != logValue && !logValue.isEmpty()) {
                for (Map.Entry<String, Object> entry : logValue.entrySet()) {
                    valObj.put(entry.getKey(), entry.getValue());
                }
            }
            JSONObject item = new JSONObject();
            item.put(EventKey.NM, key);
            item.put(EventKey.TS, ts);
            item.put(EventKey.VAL, valObj);
            return item;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }
}
