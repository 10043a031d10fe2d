// Stand-in for the older Zeus web container's handler base: answers the page through its host as the Titans handlers do.
package com.dianping.zeus.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.zeus.js.JsHost;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsHandler implements JsHandler {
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

    @Override
    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    /**
     * A result without a status is a success.
     */
    @Override
    public void jsCallback(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            if (!jsonObject.has("status")) {
                jsonObject.put("status", "success");
            }
        } catch (JSONException e) {
        }
        if (mJsHost != null) {
            mJsHost.loadJs(com.dianping.titans.js.jshandler.BaseJsHandler.callbackScript(mJsBean.callbackId, jsonObject));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
