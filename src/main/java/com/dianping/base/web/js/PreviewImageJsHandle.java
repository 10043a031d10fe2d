/*
 * Opens the app's image list viewer on the page's "urls" array, starting at the entry equal to
 * "current". The viewer is opened as not editable, and the page receives no callback.
 */
package com.dianping.base.web.js;

import android.content.Intent;
import android.net.Uri;

import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片浏览。
 *
 */
public class PreviewImageJsHandle extends BaseJsHandler {

    @Override
    public void exec() {
        try {
            // getJSONArray throws when "urls" is missing or not an array. The catch below handles
            // it, so no viewer opens.
            JSONArray imageList = jsBean().argsJson.getJSONArray("urls");
            if (imageList != null) {
                String[] imageUrls = new String[imageList.length()];
                String[] imageNames = new String[imageList.length()];
                int index = 0;
                for (int i = 0; i < imageList.length(); i++) {
                    // Names are just the position written as text: "0", "1", "2" and so on.
                    imageNames[i] = (i+"");
                    imageUrls[i] = imageList.getString(i);
                    // The start index is the last entry that matches "current", or 0 if none
                    // matches. For example, urls [a, b, c] with current b gives index 1.
                    if(imageList.getString(i).equals(jsBean().argsJson.optString("current"))){
                        index = i;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://showimagelist"));
                intent.putExtra("url", imageUrls);
                intent.putExtra("name", imageNames);
                intent.putExtra("index", index);
                intent.putExtra("editable", false);
                jsHost().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
