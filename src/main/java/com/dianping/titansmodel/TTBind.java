/*
 * Serializes a bind reply that carries only the four shared fields (result, errorMsg, status,
 * errorCode), through a Parcel and to and from JSON. TTBindQQ and TTBindWeChat extend it but
 * override every method and handle these four fields themselves, so a change to these methods does
 * not reach them.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBind extends TTResult {

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        // The private Parcel constructor reads these four values back in exactly this order.
        dest.writeInt(errorCode);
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
            // optString gives "" and optInt gives 0 for missing keys, so a sparse object still
            // yields non-null strings.
            errorCode = obj.optInt("errorCode");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
        } catch (JSONException e) {
            // Any JSONException is printed and swallowed, leaving obj possibly partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTBind() {
    }

    private TTBind(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
    }

    public TTBind(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Android finds this through its exact name CREATOR when rebuilding a TTBind from a Parcel.
     */
    public static final Parcelable.Creator<TTBind> CREATOR = new Parcelable.Creator<TTBind>() {

        @Override
        public TTBind createFromParcel(Parcel source) {
            return new TTBind(source);
        }

        @Override
        public TTBind[] newArray(int size) {
            return new TTBind[size];
        }

    };

    public static final TitansJSONUtil.JSONArrayCreator<TTBind> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBind>() {

        @Override
        public TTBind createFromJSON(JSONObject source) {
            return new TTBind(source);
        }

        @Override
        public TTBind[] newArray(int size) {
            return new TTBind[size];
        }

    };

}
