/*
 * Stores a type string next to the shared TTResult fields and serialises them to a Parcel or a
 * JSONObject. The Parcel constructor and writeToParcel agree on one field order, inherited fields
 * first. The two static creators let framework code and TitansJSONUtil build instances and arrays.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTNetworkType extends TTResult {
    public String type;

    public TTNetworkType() {

    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel values are positional.
     */
    private TTNetworkType(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(type);
    }

    /**
     * Returns 0 because none of the flattened values is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTNetworkType> CREATOR = new Parcelable.Creator<TTNetworkType>() {

        @Override
        public TTNetworkType createFromParcel(Parcel source) {
            return new TTNetworkType(source);
        }

        @Override
        public TTNetworkType[] newArray(int size) {
            return new TTNetworkType[size];
        }

    };

    public TTNetworkType(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // Absent keys give "" for strings and 0 for errorCode. Null input changes nothing.
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            type = jsonObject.optString("type");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // Round trip example: a null type makes put drop the "type" key, and readFromJSON on that
        // output then sets type to "" rather than null.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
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

    /**
     * Delegates to the JSON constructor, so each element goes through the same null-tolerant
     * readFromJSON.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTNetworkType> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTNetworkType>() {

        @Override
        public TTNetworkType createFromJSON(JSONObject json) {
            return new TTNetworkType(json);
        }

        @Override
        public TTNetworkType[] newArray(int size) {
            return new TTNetworkType[size];
        }

    };
}
