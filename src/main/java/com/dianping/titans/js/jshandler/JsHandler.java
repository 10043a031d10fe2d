/*
 * Implementations receive a host and a bean, then doExec() runs the call and the jsCallback
 * methods answer the page; onActivityResult() and onDestroy() are hooks for activity results and
 * teardown.
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONObject;

/**
 * A handler of one JS bridge method, created by JsHandlerFactory for each call.
 */
public interface JsHandler {

    void setJsHost(JsHost jsHost);

    void setJsBean(JsBean jsBean);

    JsBean jsBean();

    JsHost jsHost();

    void exec();

    /**
     * BaseJsHandler wraps exec() here so that a throw becomes a failure answer.
     */
    void doExec();

    void jsCallback();

    void jsCallback(JSONObject jsonObject);

    void jsCallbackError(int errorCode, String errorMsg);

    void jsCallbackErrorMsg(String errorMsg);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
