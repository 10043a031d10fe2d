/*
 * Opens an image viewer activity for one or more images passed by the script and reports back the
 * names of images the viewer returns as removed. exec builds parallel url and name arrays and
 * starts the viewer with request code 102. onActivityResult answers only that code, and only with
 * RESULT_OK.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowImageListJsHandle extends BaseJsHandler {

    /**
     * Request code that ties the viewer's result back to this handler.
     */
    int showImageListJsCode = 102;

    @Override
    public void exec() {

        try {
            // editable defaults to false and is passed through to the viewer.
            boolean editable = jsBean().argsJson.optBoolean("editable", false);
            String[] imageNames = null;
            String[] imageUrls = null;
            int index = 0;

            // With an "imageList", each entry needs both "name" and "url" and the call needs
            // "index"; a missing one throws JSONException, which is caught, so no viewer opens.
            if (jsBean().argsJson.has("imageList")) {
                JSONArray imageList = jsBean().argsJson.getJSONArray("imageList");
                imageUrls = new String[imageList.length()];
                imageNames = new String[imageList.length()];
                for (int i = 0; i < imageList.length(); i++) {
                    imageNames[i] = ((JSONObject) imageList.get(i)).getString("name");
                    imageUrls[i] = ((JSONObject) imageList.get(i)).getString("url");
                    // An entry with an empty url uses its name as the url.
                    if (TextUtils.isEmpty(imageUrls[i])) {
                        imageUrls[i] = ((JSONObject) imageList.get(i)).getString("name");
                    }
                }
                index = jsBean().argsJson.getInt("index");
            } else {
                // Without a list, a single image comes from the top-level "name" and "url" and is
                // shown at index 0.
                imageUrls = new String[1];
                imageNames = new String[]{jsBean().argsJson.optString("name")};
                imageUrls[0] = jsBean().argsJson.optString("url");

            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));
            intent.putExtra("url", imageUrls);
            intent.putExtra("name", imageNames);
            intent.putExtra("index", index);
            intent.putExtra("editable", editable);

            jsHost().startActivityForResult(intent, showImageListJsCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == showImageListJsCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The "name" extra lists the images removed in the viewer; an empty or missing
                // list sends no callback.
                ArrayList<String> removeImageList = data.getStringArrayListExtra("name");

                JSONObject json;
                if (removeImageList != null && removeImageList.size() > 0) {
                    try {
                        json = new JSONObject();
                        json.put("action", "del");
                        json.put("status", "success");

                        // One callback is sent per removed name, reusing the same object and
                        // overwriting its "name" each time.
                        for (int i = 0; i < removeImageList.size(); i++) {
                            json.put("name", removeImageList.get(i));
                            jsCallback(json);
                        }
                    } catch (JSONException e) {
                        // A JSON failure sends a bare callback instead.
                        jsCallback();
                    }
                }
            }
        }
    }
}
