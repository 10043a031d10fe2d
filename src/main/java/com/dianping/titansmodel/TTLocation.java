/*
 * Carries the shared TTResult fields plus lat, lng and type, converting them to and from a Parcel
 * and a JSONObject. Both Parcel directions use one fixed order: the four inherited fields first,
 * then lat, lng and type. CREATOR and JSON_CREATOR wrap the two constructors for callers that
 * build single instances or arrays.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTLocation extends TTResult {
    public double lat;
    public double lng;
    public String type;

    public TTLocation() {
    }

    /**
     * Any reordering here must be mirrored in writeToParcel, because Parcel values carry no keys
     * and are matched only by position.
     */
    private TTLocation(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTLocation> CREATOR = new Parcelable.Creator<TTLocation>() {

        @Override
        public TTLocation createFromParcel(Parcel source) {
            return new TTLocation(source);
        }

        @Override
        public TTLocation[] newArray(int size) {
            return new TTLocation[size];
        }

    };

    public TTLocation(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            // optDouble yields NaN, not 0, when "lat" or "lng" is absent or not numeric.
            lat = jsonObject.optDouble("lat");
            lng = jsonObject.optDouble("lng");
            type = jsonObject.optString("type");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // put(String, double) throws JSONException for NaN or infinite values. A location read
        // from JSON without "lat" therefore stops at the lat put, the catch prints the trace, and
        // lng and type are never written.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTLocation> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTLocation>() {

        @Override
        public TTLocation createFromJSON(JSONObject json) {
            return new TTLocation(json);
        }

        @Override
        public TTLocation[] newArray(int size) {
            return new TTLocation[size];
        }

    };
}
