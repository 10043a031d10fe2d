/*
 * Starts an image upload for a web page, either from local ids the page already holds or from
 * photos the user picks. exec resolves each id in the "localIds" JSON array to a file and hands
 * the absolute paths to the shared WebViewUploadPhotoStore. With no ids, it opens the photo picker
 * under REQ_UPLOAD_IMAGE, and onActivityResult queues the picked paths. Subclasses only supply the
 * UploadImage passed along with each upload.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.photo.util.SelectPhotoUtil;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.LocalIdUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbUploadImageJsHandle extends BaseJsHandler {
    /**
     * Request code shared by the picker launch in exec and the check in onActivityResult, so the
     * two must stay equal.
     */
    public static final int REQ_UPLOAD_IMAGE = 101;

    @Override
    public void exec() {

        String localIds = jsBean().argsJson.optString("localIds");
        if (!TextUtils.isEmpty(localIds)) {
            JSONArray localIdsArr;

            try {
                // A malformed array string ends here with the "localIds error" callback and no
                // upload.
                localIdsArr = new JSONArray(localIds);
            } catch (JSONException e) {
                e.printStackTrace();
                jsCallbackErrorMsg("localIds error");
                return;
            }

            ArrayList<String> paths = new ArrayList<String>();
            for (int i = 0; i < localIdsArr.length(); i++) {
                // Ids that resolve to no file are skipped, so for ["a","b"] with only "a" known,
                // one path is uploaded.
                File file = LocalIdUtils.getFile(localIdsArr.optString(i));
                if (file != null) {
                    String realPath = file.getAbsolutePath();
                    paths.add(realPath);
                }
            }

            // If no id resolved to a file, the page gets the same error as for a malformed array.
            if (paths.size() > 0)
                WebViewUploadPhotoStore.instance().startUpload(paths, this, getUploadImage());
            else {
                jsCallbackErrorMsg("localIds error");
            }
        } else {
            JSONObject cameraextra = null;
            try {
                // getJSONObject throws when "cameraextra" is absent; the exception is only logged
                // and the picker then receives null.
                cameraextra = jsBean().argsJson.getJSONObject("cameraextra");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // photo selection needs a real activity host
            if (jsHost().getContext() instanceof NovaActivity) {
                // The picker maximum comes from "maxNum", and optInt yields 0 when the key is
                // missing.
                SelectPhotoUtil.selectPhoto((Activity) jsHost().getContext(), jsBean().argsJson.optInt("maxNum"), cameraextra, REQ_UPLOAD_IMAGE);
            }
        }
    }

    abstract WebViewUploadPhotoStore.UploadImage getUploadImage();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_UPLOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

                ArrayList<String> mSelectedPhotos = data.getStringArrayListExtra("selectedPhotos");

                // Picked photos go through addUploadQueue rather than startUpload, which the
                // local-id path uses.
                WebViewUploadPhotoStore.instance().addUploadQueue(mSelectedPhotos, this, getUploadImage());

            }
        }
    }

}
