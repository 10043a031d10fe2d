/*
 * Extends the bind reply with token, expires_in and openid for a QQ bind and serializes all seven
 * fields through a Parcel and to and from JSON. None of the methods calls the TTBind versions;
 * each one repeats the four shared fields itself, so a change to the base field set must be copied
 * here by hand.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindQQ extends TTBind {

    /**
     * Strings are read with optString, so after a JSON read a missing token or openid is "", not
     * null.
     */
    public String token;
    /**
     * A double, so it goes to the Parcel with writeDouble, and NaN stands for a value that was
     * absent from the JSON.
     */
    public double expires_in;
    public String openid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(token);
        // The double sits between two strings; the private constructor must read it with
        // readDouble at this exact position, or every later value would be misread.
        dest.writeDouble(expires_in);
        dest.writeString(openid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        if (obj != null) {
            result = obj.optString("result");
            errorMsg = obj.optString("errorMsg");
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            token = obj.optString("token");
            // optDouble returns NaN when the key is missing or not numeric, for example
            // {"token":"t"} gives expires_in = NaN, which writeToJSON then leaves out.
            expires_in = obj.optDouble("expires_in");
            openid = obj.optString("openid");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        // JSONObject rejects NaN and infinite doubles. A NaN expires_in (key absent when read) is
        // left out so that openid is still written.
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("token", token);
            if (!Double.isNaN(expires_in)) {
                obj.put("expires_in", expires_in);
            }
            obj.put("openid", openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTBindQQ() {
    }

    /**
     * Mirrors writeToParcel: four shared fields, then token, expires_in and openid.
     */
    private TTBindQQ(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        token = in.readString();
        expires_in = in.readDouble();
        openid = in.readString();
    }

    public TTBindQQ(JSONObject obj) {
        this.readFromJSON(obj);
    }

    public static final Parcelable.Creator<TTBindQQ> CREATOR = new Parcelable.Creator<TTBindQQ>() {

        @Override
        public TTBindQQ createFromParcel(Parcel source) {
            return new TTBindQQ(source);
        }

        @Override
        public TTBindQQ[] newArray(int size) {
            return new TTBindQQ[size];
        }

    };

    /**
     * Gives TitansJSONUtil a factory for building TTBindQQ arrays from JSON arrays.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTBindQQ> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindQQ>() {

        @Override
        public TTBindQQ createFromJSON(JSONObject source) {
            return new TTBindQQ(source);
        }

        @Override
        public TTBindQQ[] newArray(int size) {
            return new TTBindQQ[size];
        }

    };

}
