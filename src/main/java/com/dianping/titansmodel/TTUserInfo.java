/*
 * Holds three strings, token, unionId and userId, alongside the inherited result fields, and
 * converts the seven values between Parcel and JSON. Parcel writing and the private Parcel
 * constructor agree on a fixed order ending in token, unionId, userId. The JSON methods use keys
 * named after the fields. The no-argument constructor leaves everything for callers to fill before
 * serialising.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前用户信息.
 *
 */
public class TTUserInfo extends TTResult {
    /**
     * Missing JSON keys read as empty strings. Fields still null at write time are left out of the
     * JSON output.
     */
    public String token;
    public String unionId;
    public String userId;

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
        // The three strings follow errorCode in this order. Swapping any two here without the same
        // change in the constructor would silently exchange their values on the reading side.
        dest.writeString(token);
        dest.writeString(unionId);
        dest.writeString(userId);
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
        token = jsonObject.optString("token");
        unionId = jsonObject.optString("unionId");
        userId = jsonObject.optString("userId");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("token", token);
            jsonObject.put("unionId", unionId);
            jsonObject.put("userId", userId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Returns a new JSONObject on each call, filled by the overload that takes a target
        // object.
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    public final static Parcelable.Creator<TTUserInfo> CREATOR = new Parcelable.Creator<TTUserInfo>() {
        @Override
        public TTUserInfo createFromParcel(Parcel source) {
            return new TTUserInfo(source);
        }

        @Override
        public TTUserInfo[] newArray(int size) {
            return new TTUserInfo[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTUserInfo> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTUserInfo>() {
        @Override
        public TTUserInfo createFromJSON(JSONObject jsonObject) {
            return new TTUserInfo(jsonObject);
        }

        @Override
        public TTUserInfo[] newArray(int size) {
            return new TTUserInfo[size];
        }
    };

    public TTUserInfo() {
    }

    private TTUserInfo(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.token = parcel.readString();
        this.unionId = parcel.readString();
        this.userId = parcel.readString();
    }

    /**
     * Delegates to readFromJSON, so a null source leaves the fields untouched.
     */
    public TTUserInfo(JSONObject src) {
        readFromJSON(src);
    }
}
