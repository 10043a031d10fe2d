/*
 * Sends a module's result back to the script callback registered under callbackId. Only ids are
 * stored and the host is looked up by hostId each time, so a callback whose host is gone is
 * dropped silently. Each public send method maps to a status string, and delivery runs on the JS
 * engine's thread, either directly or through its handler.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.jse.SingletonJSEngine;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

import org.json.JSONObject;

public class PCSCallback {

    private final String hostId;
    private final String callbackId;

    public PCSCallback(String hostId, final String callbackId) {
        this.hostId = hostId;
        this.callbackId = callbackId;
    }

    public void sendSuccess(JSONObject data) {
        bridgeCallback(data, "success");
    }

    public void sendFail(JSONObject data) {
        bridgeCallback(data, "fail");
    }

    public void sendNext(JSONObject data) {
        bridgeCallback(data, "action");
    }

    /**
     * 回调js方法
     */
    private void bridgeCallback(final JSONObject data1, final String status) {
        // Null data becomes an empty object, so the script always receives an object. On the JS
        // thread the call runs at once; otherwise it is posted to the JS handler and runs later.
        JSONObject data = data1;
        if (data == null)
            data = new JSONObject();
        final JSONObject finalData = data;
        PCSHost pcsHost = PCSHostManager.getHost(hostId);
        if (pcsHost != null) {
            if (SingletonJSEngine.instance(pcsHost.getContext()).isInJSThread()) {
                JSONObject info = new JSONBuilder()
                        .put("status", status).toJSONObject();
                callback(info, finalData);
            } else {
                SingletonJSEngine.instance(pcsHost.getContext()).getJsHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject info = new JSONBuilder()
                                .put("status", status).toJSONObject();
                        callback(info, finalData);
                    }
                });
            }
        }
    }

    /**
     * 根据callbackId通过host回调js
     */
    private void callback(JSONObject status, JSONObject data) {
        // The host is fetched again because a posted call may run after the host has been removed.
        PCSHost host = PCSHostManager.getHost(hostId);
        if (host != null) {
            host.callback(callbackId, status, data);
        }
    }

    public String getCallbackId() {
        return callbackId;
    }
}
