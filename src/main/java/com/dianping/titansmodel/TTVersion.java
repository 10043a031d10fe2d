/*
 * Carries a version string with the inherited result fields and moves it between Parcel and JSON
 * forms. The Parcel pair and the JSON pair each handle the same five values in the same order. The
 * two static creators expose the Parcel and JSON constructors to Android's unparcelling and to
 * TitansJSONUtil's array helpers.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本信息.
 *
 */
public class TTVersion extends TTResult {
    /**
     * Read with optString, so a missing "version" key becomes the empty string rather than null.
     */
    public String version;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(version);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        result = jsonObject.optString("result");
        errorMsg = jsonObject.optString("errorMsg");
        status = jsonObject.optString("status");
        // optInt returns 0 when errorCode is missing or not numeric. On Android it also parses
        // numeric strings, so "5" becomes 5.
        errorCode = jsonObject.optInt("errorCode");
        version = jsonObject.optString("version");

    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("version", version);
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

    public final static Parcelable.Creator<TTVersion> CREATOR = new Parcelable.Creator<TTVersion>() {
        @Override
        public TTVersion createFromParcel(Parcel source) {
            return new TTVersion(source);
        }

        @Override
        public TTVersion[] newArray(int size) {
            return new TTVersion[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTVersion> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTVersion>() {
        @Override
        public TTVersion createFromJSON(JSONObject jsonObject) {
            return new TTVersion(jsonObject);
        }

        @Override
        public TTVersion[] newArray(int size) {
            return new TTVersion[size];
        }
    };

    public TTVersion() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, an int, then version.
     */
    private TTVersion(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.version = parcel.readString();
    }

    /**
     * A null argument returns early in readFromJSON and leaves the fields as they were.
     */
    public TTVersion(JSONObject src) {
        readFromJSON(src);
    }
}
