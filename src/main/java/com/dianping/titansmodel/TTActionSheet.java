/*
 * Carries an action-sheet reply, made of the shared result, errorMsg, status and errorCode fields
 * plus selectedIndex, through an Android Parcel and to and from JSON. writeToParcel and the
 * private Parcel constructor are mirror images, and CREATOR and JSON_CREATOR rebuild instances
 * only through the matching constructors.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTActionSheet extends TTResult {

    public int selectedIndex;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // Parcel values carry no names, so the private constructor must read these five values in
        // this exact order; a new field has to be added at the same position in both places.
        dest.writeInt(selectedIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // With a null object every field keeps its current value; after the JSON constructor that
        // means null strings and zero ints.
        if (obj != null) {
            result = obj.optString("result");
            errorMsg = obj.optString("errorMsg");
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            // optInt returns 0 for a missing or non-numeric key, so an absent selectedIndex cannot
            // be told apart from an explicit 0.
            selectedIndex = obj.optInt("selectedIndex");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("selectedIndex", selectedIndex);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, so obj can be left partly filled; the
            // error is only printed and never reaches the caller.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTActionSheet() {
    }

    private TTActionSheet(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        selectedIndex = in.readInt();
    }

    public TTActionSheet(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Android unparcels through a public static field named CREATOR, so the field's name and
     * modifiers must stay as they are.
     */
    public static final Parcelable.Creator<TTActionSheet> CREATOR = new Parcelable.Creator<TTActionSheet>() {

        @Override
        public TTActionSheet createFromParcel(Parcel source) {
            return new TTActionSheet(source);
        }

        @Override
        public TTActionSheet[] newArray(int size) {
            return new TTActionSheet[size];
        }

    };

    public static final TitansJSONUtil.JSONArrayCreator<TTActionSheet> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTActionSheet>() {

        @Override
        public TTActionSheet createFromJSON(JSONObject source) {
            return new TTActionSheet(source);
        }

        @Override
        public TTActionSheet[] newArray(int size) {
            return new TTActionSheet[size];
        }

    };

}
