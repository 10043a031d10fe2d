/*
 * Turns a live-load debug JSON payload into a layout name, a project name and the file content.
 */
package com.dianping.picassomodule.objects;

import android.text.TextUtils;

import org.json.JSONObject;

public class PicassoDebugData {
    public String layoutFileName;
    public String projectName;
    public String content;

    public static PicassoDebugData parseFromJson(JSONObject jsonObject) {
        PicassoDebugData picassoDebugData = new PicassoDebugData();
        // A null object gives an instance with every field null; a missing key gives an empty
        // string through optString, except layoutFileName, which stays null.
        if (jsonObject != null) {
            String jsName = jsonObject.optString("layoutFileName");
            if (!TextUtils.isEmpty(jsName)) {
                // Keeps only the text before the first dot, e.g. "list.view.js" becomes "list"; a
                // name without a dot is kept whole.
                int dotIndex = jsName.indexOf(".");
                if (dotIndex >= 0) {
                    jsName = jsName.substring(0, dotIndex);
                }
                picassoDebugData.layoutFileName = jsName;
            }
            picassoDebugData.projectName = jsonObject.optString("projectName");
            picassoDebugData.content = jsonObject.optString("content");
        }
        return picassoDebugData;
    }
}
