/*
 * A bridge handler that is also the delegate given to a performer. The performer reports through
 * successCallback() or failCallback(), which turn its typed result into JSON, add a status and
 * send it to the page. When the performer opens a screen, its result comes back through
 * onActivityResult() to the listener the performer set. Subclasses can turn the API off with
 * isApiSupported().
 */
package com.dianping.titans.js;

import android.content.Context;
import android.content.Intent;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansmodel.ReadWriteJSON;

import org.json.JSONObject;

/**
 * A handler that passes its call to a performer and answers the page with the typed result the
 * performer hands back. A = the argument model, R = the result model.
 */
public abstract class DelegatedJsHandler<A, R> extends BaseJsHandler implements IJSHandlerDelegate<R> {

    private OnActivityResultListener mOnActivityResultListener;

    @Override
    public void doExec() {
        // When this returns false the page gets error -1 and the base doExec() is not run.
        if (!isApiSupported()) {
            jsCallbackError(-1, "ERR_NOT_SUPPORTED");
            return;
        }
        super.doExec();
    }

    public boolean isApiSupported() {
        return true;
    }

    protected String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public Context getContext() {
        // Null when no host is attached.
        return jsHost() == null ? null : jsHost().getContext();
    }

    @Override
    public void successCallback(R result) {
        // toJSON() may return the result's own object (a JSONObject, or a JsBridgeResult's
        // properties), so the status field is written into that object.
        JSONObject json = toJSON(result);
        try {
            json.put("status", STATUS_SUCCESS);
        } catch (Exception e) {
        }
        jsCallback(json);
    }

    @Override
    public void failCallback(R result) {
        JSONObject json = toJSON(result);
        try {
            json.put("status", STATUS_FAIL);
        } catch (Exception e) {
        }
        jsCallback(json);
    }

    @Override
    public void setOnActivityResultListener(OnActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the performer sets a listener are dropped.
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checked in this order; a null result or any other type gives an empty object, so the page
     * still receives the status.
     */
    static JSONObject toJSON(Object result) {
        if (result instanceof ReadWriteJSON) {
            return ((ReadWriteJSON) result).writeToJSON();
        }
        if (result instanceof JsBridgeResult) {
            return ((JsBridgeResult) result).toJSONObject();
        }
        if (result instanceof JSONObject) {
            return (JSONObject) result;
        }
        return new JSONObject();
    }
}
