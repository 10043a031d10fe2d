// Stand-in for the Titans bridge argument model of getFingerprint: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class GetFingerprintTitans {
    public String business;

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        business = json.has("business") ? json.opt("business").toString() : business;
    }
}
