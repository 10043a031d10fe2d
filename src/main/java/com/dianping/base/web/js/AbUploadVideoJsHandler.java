/*
 * Lets a web page record or pick a video and upload it. exec reads the limits from the JS
 * arguments and opens the video selector under request code 201, but only when hosted in a
 * NovaActivity. onActivityResult takes the UploadVideoData the selector returns and starts it
 * through the shared WebViewUploadVideoStore with the subclass's UploadVideo.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.utils.WebViewUploadVideoStore;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.SelectVideoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbUploadVideoJsHandler extends BaseJsHandler {
    @Override
    public void exec() {

        if (jsHost().getContext() instanceof NovaActivity) {
            // Missing numeric keys become 0 and missing flags become false through the opt
            // getters; "mode" is given an explicit default of 0.
            int maxLen = jsBean().argsJson.optInt("timeLen");
            int minLen = jsBean().argsJson.optInt("timeMin");
            int maxSize = jsBean().argsJson.optInt("size");
            boolean edit = jsBean().argsJson.optBoolean("edit");
            boolean compress = jsBean().argsJson.optBoolean("compress");
            String jsParams = jsBean().argsJson.optString("type");
            int mode = jsBean().argsJson.optInt("mode", 0);

            SelectVideoUtil.selectAddVideo((Activity) jsHost().getContext(), mode, maxLen, edit, compress, maxSize
                    , jsParams, minLen, 201);
        }
    }

    abstract WebViewUploadVideoStore.UploadVideo getUploadVideo();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 must match the request code passed to selectAddVideo in exec.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            if (data!=null){
                UploadVideoData data1 = (UploadVideoData)data.getParcelableExtra("UploadShopShortVideoItem");
                if (data1 != null){
                    WebViewUploadVideoStore.instance().startUpload(data1,this, getUploadVideo());
                }
            }

        } else {
            // Any result other than an OK for request 201 reaches JS as a cancel, with both
            // "progress" and "status" set to "cancel".
            try {
                JSONObject json = new JSONObject();
                json.put("progress", "cancel");
                json.put("status", "cancel");
                jsCallback(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
