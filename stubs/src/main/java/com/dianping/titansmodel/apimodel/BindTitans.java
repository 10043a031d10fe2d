// Stand-in for the Titans bridge argument model of bind: the fields a page passes, read from the call's JSON.
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public class BindTitans {

    public void readFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
    }
}
