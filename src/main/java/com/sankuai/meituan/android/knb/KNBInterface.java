package com.sankuai.meituan.android.knb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.JsHandler;

public class KNBInterface {
    private KNBWebCompatDelegate knbWebCompatDelegate;

    public KNBInterface(KNBWebCompatDelegate knbWebCompatDelegate) {
        this.knbWebCompatDelegate = knbWebCompatDelegate;
    }

    @JavascriptInterface
    public void sendMessage(final String message) {
        // WebView calls JavascriptInterface methods off the UI thread, so the work is posted to
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null message throws here and ends in the catch below.
                    if (message.startsWith("js://_")) {
                        JsHandler jsHandler = JsHandlerFactory.createJsHandler(knbWebCompatDelegate, message);
                        if (jsHandler != null) {
                            jsHandler.doExec();
                            knbWebCompatDelegate.putJsHandler(jsHandler);
                        }
                    }
                } catch (Throwable e) {
                    // Failures are swallowed and logged only in debug builds.
                    if (KNBWebManager.isDebug()) {
                        Log.e("knb_", null, e);
                    }
                }
            }
        });
    }
}
