/*
 * Models an authorization reply: the four shared result fields plus an integer state, serialized
 * to a Parcel in one fixed order and to and from JSON under matching key names. CREATOR serves
 * Android unparceling, and JSON_CREATOR serves array decoding in TitansJSONUtil.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAuthorization extends TTResult {

    public int state;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // state goes last, and the private Parcel constructor reads it last, so both orders must
        // change together.
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        // A null object is skipped entirely, so fields keep their defaults of null strings and 0.
        if (obj != null) {
            result = obj.optString("result");
            errorMsg = obj.optString("errorMsg");
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            // A missing or non-numeric state becomes 0, the same as a real state of 0.
            state = obj.optInt("state");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("state", state);
        } catch (JSONException e) {
            // A failed put leaves the keys after it unwritten; the exception is printed and
            // swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTAuthorization() {
    }

    /**
     * Reads in the same order that writeToParcel writes: three strings, then errorCode, then
     * state.
     */
    private TTAuthorization(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        state = in.readInt();
    }

    public TTAuthorization(JSONObject obj) {
        this.readFromJSON(obj);
    }

    public static final Parcelable.Creator<TTAuthorization> CREATOR = new Parcelable.Creator<TTAuthorization>() {

        @Override
        public TTAuthorization createFromParcel(Parcel source) {
            return new TTAuthorization(source);
        }

        @Override
        public TTAuthorization[] newArray(int size) {
            return new TTAuthorization[size];
        }

    };

    /**
     * Supplies createFromJSON and newArray so that TitansJSONUtil can turn a JSONArray of objects
     * into a TTAuthorization array.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTAuthorization> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTAuthorization>() {

        @Override
        public TTAuthorization createFromJSON(JSONObject source) {
            return new TTAuthorization(source);
        }

        @Override
        public TTAuthorization[] newArray(int size) {
            return new TTAuthorization[size];
        }

    };

}
