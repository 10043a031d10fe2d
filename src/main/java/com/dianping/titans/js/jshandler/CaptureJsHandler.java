/*
 * Asks the host for a bitmap of the kind named in "type". Once the listener gets it, the handler
 * writes it as a JPEG at quality 90 into the app's cache folder and answers the page with a local
 * id built from that file.
 */
package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;

import com.dianping.titans.utils.LocalIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture of the page (args "type": "screen" or "page") through the host, stores it as a
 * JPEG in the cache folder and answers its local id.
 */
public class CaptureJsHandler extends BaseJsHandler {

    public interface BitmapCallbackListener {
        void onBitmapCallback(Bitmap bitmap);
    }

    @Override
    public void exec() {
        String type = jsBean().argsJson.optString("type", "screen");
        jsHost().getCapture(type, new BitmapCallbackListener() {
            @Override
            public void onBitmapCallback(Bitmap bitmap) {
                if (bitmap == null) {
                    jsCallbackErrorMsg("capture failed");
                    return;
                }
                try {
                    // The millisecond timestamp in the name keeps successive captures from
                    // overwriting each other, unless two land in the same millisecond.
                    File file = new File(jsHost().getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    JSONObject ret = new JSONObject();
                    ret.put("localId", new LocalIdUtils.Builder(file).build());
                    jsCallback(ret);
                } catch (Exception e) {
                    jsCallbackErrorMsg(e.toString());
                }
            }
        });
    }
}
