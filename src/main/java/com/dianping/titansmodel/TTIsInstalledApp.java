/*
 * Holds the shared result, errorMsg, status and errorCode fields from TTResult plus an installed
 * flag, and converts them to and from an Android Parcel and an org.json JSONObject. The Parcel
 * constructor must read fields in the order writeToParcel writes them. CREATOR and JSON_CREATOR
 * expose the two constructors as factories.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTIsInstalledApp extends TTResult {
    public boolean installed;

    public TTIsInstalledApp() {

    }

    /**
     * The TTResult Parcel constructor is private, so the four inherited fields are read here too,
     * in writeToParcel's order.
     */
    private TTIsInstalledApp(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        // The flag travels as an int: 1 gives true and any other value, such as 0, gives false.
        installed = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeInt(installed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTIsInstalledApp> CREATOR = new Parcelable.Creator<TTIsInstalledApp>() {

        @Override
        public TTIsInstalledApp createFromParcel(Parcel source) {
            return new TTIsInstalledApp(source);
        }

        @Override
        public TTIsInstalledApp[] newArray(int size) {
            return new TTIsInstalledApp[size];
        }

    };

    public TTIsInstalledApp(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // A null object leaves every field as it was. Missing keys fall back to "" for strings, 0
        // for errorCode and false for installed.
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            installed = jsonObject.optBoolean("installed");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // Only JSONException is caught, so the target must be non-null. put removes the key for a
        // null String, so a null errorMsg comes back as "" after readFromJSON.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("installed", installed);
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

    public static final TitansJSONUtil.JSONArrayCreator<TTIsInstalledApp> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTIsInstalledApp>() {

        @Override
        public TTIsInstalledApp createFromJSON(JSONObject json) {
            return new TTIsInstalledApp(json);
        }

        @Override
        public TTIsInstalledApp[] newArray(int size) {
            return new TTIsInstalledApp[size];
        }

    };
}
