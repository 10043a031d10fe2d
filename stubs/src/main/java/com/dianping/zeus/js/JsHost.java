// Stand-in for the older Zeus web container's page host: what its bridge handlers reach.
package com.dianping.zeus.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dianping.zeus.js.jshandler.JsHandler;

public interface JsHost {

    Context getContext();

    Activity getActivity();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    void loadJs(String js);

    JsHandler getJsHandler(String method);

    void putJsHandler(JsHandler jsHandler);
}
