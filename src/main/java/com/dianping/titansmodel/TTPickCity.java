/*
 * Holds a cityId and cityName next to the inherited TTResult fields and moves them between a
 * Parcel and a JSONObject. Field order is fixed in both Parcel directions: inherited fields, then
 * cityId, then cityName. CREATOR and JSON_CREATOR let the platform and TitansJSONUtil create
 * instances and arrays.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPickCity extends TTResult {

    public String cityId;
    public String cityName;

    public TTPickCity() {

    }

    /**
     * Both strings are read after errorCode, matching writeToParcel; swapping the two lines would
     * exchange id and name.
     */
    private TTPickCity(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        cityId = in.readString();
        cityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // cityId is kept as a String in both formats, so it crosses the Parcel with writeString,
        // not writeInt.
        dest.writeString(cityId);
        dest.writeString(cityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTPickCity> CREATOR = new Parcelable.Creator<TTPickCity>() {

        @Override
        public TTPickCity createFromParcel(Parcel source) {
            return new TTPickCity(source);
        }

        @Override
        public TTPickCity[] newArray(int size) {
            return new TTPickCity[size];
        }

    };

    public TTPickCity(JSONObject jsonObject){
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // optString returns "" for a missing key and the text of a numeric cityId such as 10 as
        // "10".
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            cityId = jsonObject.optString("cityId");
            cityName = jsonObject.optString("cityName");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // Only JSONException is caught, so a null target is not handled. Null strings are left out
        // of the output because put removes their keys.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("cityId", cityId);
            jsonObject.put("cityName", cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fresh object each call, filled by the overload above.
     */
    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Wraps the JSON constructor for TitansJSONUtil's list building.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTPickCity> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPickCity>() {

        @Override
        public TTPickCity createFromJSON(JSONObject json) {
            return new TTPickCity(json);
        }

        @Override
        public TTPickCity[] newArray(int size) {
            return new TTPickCity[size];
        }

    };
}
