// Stand-in for the Titans bridge argument model of downloadImage: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class DownloadImageTitans {
    public String imageUrl;
    public String imageFormat = "jpg";
    public int quality = 100;
    public int maxWidth;
    public int maxHeight;
    public int type;

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        imageUrl = json.has("imageUrl") ? json.opt("imageUrl").toString() : imageUrl;
        imageFormat = json.has("imageFormat") ? json.opt("imageFormat").toString() : imageFormat;
        quality = json.optInt("quality", quality);
        maxWidth = json.optInt("maxWidth", maxWidth);
        maxHeight = json.optInt("maxHeight", maxHeight);
        type = json.optInt("type", type);
    }
}
