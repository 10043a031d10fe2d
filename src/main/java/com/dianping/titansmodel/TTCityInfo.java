/*
 * Bridge result holding the chosen city and the located city as strings, read from and written to
 * JSON under keys equal to the field names. Both directions call TTResult first, so the shared
 * result fields such as errorCode travel with the city fields.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chosen city and the located city.
 */
public class TTCityInfo extends TTResult {
    public String cityId;
    public String cityName;
    public String locCityId;
    public String locCityName;

    public TTCityInfo() {
    }

    public TTCityInfo(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        super.readFromJSON(jsonObject);
        // A null object leaves the city fields as they were after the base read; a present object
        // with a missing key sets that field to the empty string, as optString returns it.
        if (jsonObject != null) {
            cityId = jsonObject.optString("cityId");
            cityName = jsonObject.optString("cityName");
            locCityId = jsonObject.optString("locCityId");
            locCityName = jsonObject.optString("locCityName");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        super.writeToJSON(jsonObject);
        try {
            // put with a null value removes the key instead of storing null, so unset fields are
            // absent from the output.
            jsonObject.put("cityId", cityId);
            jsonObject.put("cityName", cityName);
            jsonObject.put("locCityId", locCityId);
            jsonObject.put("locCityName", locCityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
