package com.dianping.titansmodel;

import org.json.JSONObject;

/**
 * A bridge model that reads itself from and writes itself to JSON.
 */
public interface ReadWriteJSON {

    void readFromJSON(JSONObject jsonObject);

    void writeToJSON(JSONObject jsonObject);

    JSONObject writeToJSON();
}
