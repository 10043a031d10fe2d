// Stand-in for the Titans bridge argument model of previewImage: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class PreviewImageTitans {

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
