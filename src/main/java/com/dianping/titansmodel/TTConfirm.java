/*
 * Carries the reply to a confirm prompt: the four shared fields plus a boolean ret, moved through
 * a Parcel and to and from JSON. The Parcel form stores ret as an int because the writer and the
 * private constructor share a fixed field order, while JSON keeps it as a native boolean.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTConfirm extends TTResult {

    public boolean ret;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // Encoded as 1 for true and 0 for false; the private constructor decodes it by comparing
        // with 1.
        dest.writeInt(ret ? 1 : 0);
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
            // optBoolean returns false for a missing key, so an absent ret reads as a declined
            // confirm.
            ret = obj.optBoolean("ret");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            // Stored as a JSON boolean, not the int form used in the Parcel.
            obj.put("ret", ret);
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

    public TTConfirm() {
    }

    private TTConfirm(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        // Only the value 1 maps to true; any other int, including 0, gives false.
        ret = in.readInt() == 1;
    }

    public TTConfirm(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Needed under this exact name for Android to unparcel a TTConfirm.
     */
    public static final Parcelable.Creator<TTConfirm> CREATOR = new Parcelable.Creator<TTConfirm>() {

        @Override
        public TTConfirm createFromParcel(Parcel source) {
            return new TTConfirm(source);
        }

        @Override
        public TTConfirm[] newArray(int size) {
            return new TTConfirm[size];
        }

    };

    /**
     * Lets TitansJSONUtil build TTConfirm arrays from JSON arrays.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTConfirm> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTConfirm>() {

        @Override
        public TTConfirm createFromJSON(JSONObject source) {
            return new TTConfirm(source);
        }

        @Override
        public TTConfirm[] newArray(int size) {
            return new TTConfirm[size];
        }

    };

}
