// Stand-in for the Titans bridge argument model of playVoice: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class PlayVoiceTitans {
    public String localId;

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        localId = json.has("localId") ? json.opt("localId").toString() : localId;
    }
}
