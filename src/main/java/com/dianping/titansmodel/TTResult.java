/*
 * Base result record holding result, errorMsg, status and errorCode, convertible to and from a
 * Parcel and a JSONObject. The shown subclasses repeat these four fields first, in this same
 * order, in their own Parcel and JSON code. Its Parcel constructor is private, and the JSON
 * constructor is not chained, so subclasses reach only the no-arg constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTResult implements Parcelable, ReadWriteJSON {

    public String result;
    public String errorMsg;
    public String status;
    public int errorCode;

    /**
     * The constructor every shown subclass calls implicitly.
     */
    public TTResult() {
        super();
    }

    /**
     * Private, so subclasses cannot reuse it and read these four fields themselves in this order.
     */
    private TTResult(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTResult> CREATOR = new Parcelable.Creator<TTResult>() {

        @Override
        public TTResult createFromParcel(Parcel source) {
            return new TTResult(source);
        }

        @Override
        public TTResult[] newArray(int size) {
            return new TTResult[size];
        }

    };

    /**
     * With null, all four fields keep their defaults: null strings and errorCode 0.
     */
    public TTResult(JSONObject jsonObject){
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // Missing keys become "" and 0. A TTResult read from {} therefore has "" strings, where a
        // new TTResult has null.
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // Only JSONException is caught, so the target must be non-null. put removes the key for
        // any null string.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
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
     * createFromJSON goes through the JSON constructor, so each element is read by readFromJSON.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTResult> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTResult>() {

        @Override
        public TTResult createFromJSON(JSONObject json) {
            return new TTResult(json);
        }

        @Override
        public TTResult[] newArray(int size) {
            return new TTResult[size];
        }

    };
}
