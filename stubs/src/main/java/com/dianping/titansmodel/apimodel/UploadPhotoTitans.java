// Stand-in for the Titans bridge argument model of uploadPhoto: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class UploadPhotoTitans {
    public String localIds = "[]";

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        localIds = json.has("localIds") ? json.opt("localIds").toString() : localIds;
    }
}
