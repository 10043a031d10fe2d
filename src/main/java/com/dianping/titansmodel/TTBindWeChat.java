/*
 * Represents a WeChat bind reply: the four shared fields plus a code string, written to and read
 * from a Parcel and JSON. Like TTBindQQ, it extends TTBind but overrides every method without
 * calling the parent, so it serializes the shared fields itself.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBindWeChat extends TTBind {

    public String code;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // code is the fifth value and must be read fifth by the private Parcel constructor.
        dest.writeString(code);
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
            // A missing code reads as "" from JSON, while a null code passed through a Parcel
            // stays null, so callers can see either value.
            code = obj.optString("code");
        }
    }

    /**
     * Writes the same five keys that readFromJSON reads, so a reply written here and read back
     * keeps its values.
     */
    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("code", code);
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

    public TTBindWeChat() {
    }

    /**
     * The read order matches writeToParcel exactly; Parcel values are positional and carry no
     * names.
     */
    private TTBindWeChat(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        code = in.readString();
    }

    public TTBindWeChat(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Must keep the name CREATOR for Android to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TTBindWeChat> CREATOR = new Parcelable.Creator<TTBindWeChat>() {

        @Override
        public TTBindWeChat createFromParcel(Parcel source) {
            return new TTBindWeChat(source);
        }

        @Override
        public TTBindWeChat[] newArray(int size) {
            return new TTBindWeChat[size];
        }

    };

    /**
     * Lets TitansJSONUtil build TTBindWeChat arrays from JSON arrays through createFromJSON and
     * newArray.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTBindWeChat> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTBindWeChat>() {

        @Override
        public TTBindWeChat createFromJSON(JSONObject source) {
            return new TTBindWeChat(source);
        }

        @Override
        public TTBindWeChat[] newArray(int size) {
            return new TTBindWeChat[size];
        }

    };

}
