/*
 * Gives every bridge handler the same life cycle. The host and the call's bean are set first, then
 * doExec() runs exec() and turns any throwable into a failure answer. Each answer path ends in
 * sendToPage(), which wraps the result in a callback script and hands it to the host's loadJs().
 */
package com.dianping.titans.js.jshandler;

import android.content.Intent;
import android.util.Log;

import com.dianping.titans.js.JsBean;
import com.dianping.titans.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JS bridge handlers. exec() does the work; the answer goes back to the page through
 * the host as a call of window.DPApp.callback(callbackId, result).
 */
public abstract class BaseJsHandler implements JsHandler {
    private static final String TAG = "BaseJsHandler";

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";
    public static final String STATUS_ACTION = "action";

    /**
     * Starts non-null so that doExec() can log mJsBean.method and sendToPage() can read the
     * callback id before setJsBean() is called.
     */
    protected JsBean mJsBean = new JsBean();
    protected JsHost mJsHost;

    @Override
    public void setJsHost(JsHost jsHost) {
        mJsHost = jsHost;
    }

    @Override
    public void setJsBean(JsBean jsBean) {
        mJsBean = jsBean;
    }

    @Override
    public JsBean jsBean() {
        return mJsBean;
    }

    @Override
    public JsHost jsHost() {
        return mJsHost;
    }

    /**
     * Runs exec(); an exception in it is answered to the page as a failure.
     */
    @Override
    public void doExec() {
        try {
            exec();
        } catch (Throwable e) {
            Log.e(TAG, "exec " + mJsBean.method, e);
            // The page gets errorCode -1, with the throwable's toString() as the message.
            jsCallbackError(-1, e.toString());
        }
    }

    @Override
    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    /**
     * Answers the page. A result without a status is a success.
     */
    @Override
    public void jsCallback(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // A status the caller already set is kept, such as "action" for a title button tap.
            if (!jsonObject.has("status")) {
                jsonObject.put("status", STATUS_SUCCESS);
            }
        } catch (JSONException e) {
        }
        sendToPage(jsonObject);
    }

    /**
     * Example: "ok" becomes {"result":"ok","status":"success"}.
     */
    public void jsCallback(String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
        }
        jsCallback(jsonObject);
    }

    @Override
    public void jsCallbackError(int errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", STATUS_FAIL);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("errMsg", errorMsg);
        } catch (JSONException e) {
        }
        sendToPage(jsonObject);
    }

    @Override
    public void jsCallbackErrorMsg(String errorMsg) {
        jsCallbackError(-1, errorMsg);
    }

    /**
     * The script that hands result to the page's callback of this call.
     */
    public static String callbackScript(String callbackId, JSONObject result) {
        String id = JSONObject.quote(callbackId == null ? "" : callbackId).replace("%", "\\u0025");
        return "javascript:window.DPApp && window.DPApp.callback && window.DPApp.callback('"
                + id.substring(1, id.length() - 1).replace("'", "\\'") + "'," + result.toString() + ")";
    }

    private void sendToPage(JSONObject result) {
        // Without a host, the answer is dropped and no error is raised.
        if (mJsHost == null) {
            return;
        }
        mJsHost.loadJs(callbackScript(mJsBean.callbackId, result));
    }

    /**
     * No-op defaults for handlers that need no activity result or teardown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
