/*
 * Receives a broadcast whose "message" extra is JSON, takes logdate and networkType from its
 * "extra" object and passes them to NetWorkLog.send.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.log.NetWorkLog;

import org.json.JSONObject;

public class LogReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                String jsonStr = intent.getStringExtra("message");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject json = new JSONObject(jsonStr);
                    // A missing "extra", "logdate" or "networkType" throws and is caught, so
                    // nothing is sent.
                    JSONObject extra = json.getJSONObject("extra");
                    String logdate = extra.getString("logdate");
                    String networkType = extra.getString("networkType");
                    NetWorkLog.send(logdate, null,networkType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
