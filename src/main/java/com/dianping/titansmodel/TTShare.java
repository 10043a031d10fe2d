/*
 * Holds a share outcome as an int channel beside the inherited result, errorMsg, status and
 * errorCode, and moves it across a Parcel or into and out of JSON. CREATOR and the private Parcel
 * constructor undo writeToParcel. readFromJSON and writeToJSON mirror each other key for key, and
 * the JSON constructor simply delegates to readFromJSON.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享.
 *
 */
public class TTShare extends TTResult {
    /**
     * Stored as an int in both formats. A missing or non-numeric "channel" key reads back as 0
     * through optInt, which cannot be told apart from an explicit 0.
     */
    public int channel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // channel must stay the fifth value, after errorCode, because the Parcel constructor reads
        // it fifth with readInt.
        dest.writeInt(channel);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        result = jsonObject.optString("result");
        errorMsg = jsonObject.optString("errorMsg");
        status = jsonObject.optString("status");
        errorCode = jsonObject.optInt("errorCode");
        channel = jsonObject.optInt("channel");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // The target must be non-null. Only JSONException is caught, so a null argument throws
        // NullPointerException to the caller.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("channel", channel);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    public final static Parcelable.Creator<TTShare> CREATOR = new Parcelable.Creator<TTShare>() {
        @Override
        public TTShare createFromParcel(Parcel source) {
            return new TTShare(source);
        }

        @Override
        public TTShare[] newArray(int size) {
            return new TTShare[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTShare> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTShare>() {
        @Override
        public TTShare createFromJSON(JSONObject jsonObject) {
            return new TTShare(jsonObject);
        }

        @Override
        public TTShare[] newArray(int size) {
            return new TTShare[size];
        }
    };

    public TTShare() {
    }

    private TTShare(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.channel = parcel.readInt();
    }

    public TTShare(JSONObject src) {
        readFromJSON(src);
    }
}
