/*
 * Routes a bridge method call to a Titans JS handler through one process-wide helper. View methods
 * such as chooseImage or share are stored in the helper's fields and run later from CNBActivity,
 * so they get an Activity context. Subscription methods run on one shared subscription host that
 * borrows the caller's context for the call. Every other method runs directly on the caller's
 * host.
 */
package com.dianping.bridge.helper;

import android.content.Intent;

import com.dianping.bridge.activity.CNBActivity;
import com.dianping.bridge.callback.CNBCallback;
import com.dianping.bridge.jshost.CNBJsHost;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class KnbBridgeHelper {
    static KnbBridgeHelper instance;
    CNBJsHost cnbJsHost;
    CNBCallback cnbCallback;
    String method;
    JSONObject argJson;
    String callbackId;
    List<String> CNB_VIEW_METHOD = Arrays.asList("chooseImage", "chooseMedia", "share", "shareImage", "shareMiniProgram", "scanQRCode", "pickContact", "pickCity");
    List<String> CNB_SUBS_METHOD = Arrays.asList("subscribe", "unsubscribe", "publish");
    CNBJsHost cnbSubsJsHost = new CNBJsHost();

    public CNBJsHost getCnbJsHost() {
        return cnbJsHost;
    }

    /**
     * Creates the single instance on first use.
     */
    public static KnbBridgeHelper getInstance() {
        if (instance == null) {
            instance = new KnbBridgeHelper();
        }
        return instance;
    }

    public void doKnb(CNBJsHost cnbJsHost, String method, JSONObject argJson, CNBCallback cnbCallback, String callbackId, Boolean isView) {
        // These fields hold the pending call that doKnbForChoose reads once CNBActivity has
        // started; a second view call made before then overwrites them.
        if (isView && CNB_VIEW_METHOD.contains(method)) {
            this.cnbJsHost = cnbJsHost;
            this.cnbCallback = cnbCallback;
            this.method = method;
            this.argJson = argJson;
            this.callbackId = callbackId;
            cnbJsHost.startActivity(new Intent(cnbJsHost.getContext(), CNBActivity.class));
        } else if (isView && CNB_SUBS_METHOD.contains(method)) {
            // The shared host is registered and holds the caller's context only during the
            // synchronous run, and the context is cleared afterwards. cnbJsHost is also pointed at
            // this host, so getCnbJsHost returns it.
            cnbSubsJsHost.setContext(cnbJsHost.getContext());
            cnbSubsJsHost.addJsHost();
            this.cnbJsHost = cnbSubsJsHost;
            doKnbNormal(cnbSubsJsHost, method, argJson, cnbCallback, callbackId);
            cnbSubsJsHost.setContext(null);
        } else {
            doKnbNormal(cnbJsHost, method, argJson, cnbCallback, callbackId);
        }
    }

    public void doKnbForChoose() {
        doKnbNormal(cnbJsHost, method, argJson, cnbCallback, callbackId);
    }

    public void doKnbNormal(CNBJsHost cnbJsHost, String method, JSONObject argJson, CNBCallback cnbCallback, String callbackId) {
        // The handler gets the args as a string and then the parsed object on its bean. The
        // callback is stored under callbackId and the handler under its method name before exec,
        // so results parsed in loadJs can find the callback.
        BaseJsHandler jsHandler = (BaseJsHandler) JsHandlerFactory.createJsHandler(cnbJsHost, method, argJson.toString(), callbackId);
        if (jsHandler != null) {
            try {
                jsHandler.jsBean().args = argJson.toString();
                jsHandler.jsBean().argsJson = argJson;
            } catch (Exception e) {

            }
            cnbJsHost.putCNBCallback(callbackId, cnbCallback);
            cnbJsHost.putJsHandler(jsHandler);
            jsHandler.exec();
        } else {
            cnbCallback.callbackFail("no jsHandler");
        }
    }
}
