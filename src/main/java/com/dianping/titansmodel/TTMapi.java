/*
 * Carries one string, mapiResult, alongside the common TTResult fields and moves the set between
 * Parcel and JSONObject form. Both directions list the fields in the same order, inherited ones
 * first. The static CREATOR and JSON_CREATOR build instances from each format.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTMapi extends TTResult {

    public String mapiResult;

    public TTMapi() {

    }

    /**
     * Private, so Parcel instances come only through CREATOR; reads must follow writeToParcel's
     * order.
     */
    private TTMapi(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        mapiResult = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // A null mapiResult is allowed: the Parcel records it, and readString returns null on the
        // other side.
        dest.writeString(mapiResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTMapi> CREATOR = new Parcelable.Creator<TTMapi>() {

        @Override
        public TTMapi createFromParcel(Parcel source) {
            return new TTMapi(source);
        }

        @Override
        public TTMapi[] newArray(int size) {
            return new TTMapi[size];
        }

    };

    public TTMapi(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // Null input is ignored. optString turns a number or nested object stored under
        // "mapiResult" into its text, and turns a missing key into "".
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            mapiResult = jsonObject.optString("mapiResult");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // Only JSONException is caught, so a null target is not handled here.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("mapiResult", mapiResult);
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
     * createFromJSON goes through the JSON constructor, so a null element yields an instance with
     * null strings and errorCode 0.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTMapi> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTMapi>() {

        @Override
        public TTMapi createFromJSON(JSONObject json) {
            return new TTMapi(json);
        }

        @Override
        public TTMapi[] newArray(int size) {
            return new TTMapi[size];
        }

    };
}
