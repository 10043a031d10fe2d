// Stand-in for the older Zeus web container's bridge handler contract.
package com.dianping.zeus.js.jshandler;

import android.content.Intent;

import com.dianping.titans.js.JsBean;
import com.dianping.zeus.js.JsHost;

import org.json.JSONObject;

public interface JsHandler {

    void setJsHost(JsHost jsHost);

    void setJsBean(JsBean jsBean);

    JsBean jsBean();

    JsHost jsHost();

    void exec();

    void jsCallback();

    void jsCallback(JSONObject jsonObject);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
