// Stand-in for the Titans bridge argument model of chooseImage: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class ChooseImageTitans {
    public int count = 9;
    public String selectedPhotos = "[]";
    public String returnType = "localId";
    public int width;
    public int height;
    public int maxWidth;
    public int maxHeight;
    public int quality = 80;

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        count = json.optInt("count", count);
        selectedPhotos = json.has("selectedPhotos") ? json.opt("selectedPhotos").toString() : selectedPhotos;
        returnType = json.has("returnType") ? json.opt("returnType").toString() : returnType;
        width = json.optInt("width", width);
        height = json.optInt("height", height);
        maxWidth = json.optInt("maxWidth", maxWidth);
        maxHeight = json.optInt("maxHeight", maxHeight);
        quality = json.optInt("quality", quality);
    }
}
