/*
 * Reports a subscription outcome as a string action beside the inherited result fields, and
 * serialises it to and from both Parcel and JSON. Each format has a matched writer and reader that
 * list the same five fields in the same order. TTSubscribeResize extends this type by repeating
 * all five fields and appending two more.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅动作反馈.
 *
 */
public class TTSubscribe extends TTResult {
    /**
     * Read with optString, so an absent "action" key arrives as the empty string rather than null.
     */
    public String action;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is the four base fields and then action, read back by the private
        // constructor in exactly this order.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(action);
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
        action = jsonObject.optString("action");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("action", action);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh JSONObject on each call, so a caller can change the returned object without
     * affecting later calls.
     */
    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    public final static Parcelable.Creator<TTSubscribe> CREATOR = new Parcelable.Creator<TTSubscribe>() {
        @Override
        public TTSubscribe createFromParcel(Parcel source) {
            return new TTSubscribe(source);
        }

        @Override
        public TTSubscribe[] newArray(int size) {
            return new TTSubscribe[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTSubscribe> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTSubscribe>() {
        @Override
        public TTSubscribe createFromJSON(JSONObject jsonObject) {
            return new TTSubscribe(jsonObject);
        }

        @Override
        public TTSubscribe[] newArray(int size) {
            return new TTSubscribe[size];
        }
    };

    public TTSubscribe() {
    }

    /**
     * In this class only CREATOR calls this constructor. Android looks CREATOR up by name on the
     * concrete class when unparcelling.
     */
    private TTSubscribe(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.action = parcel.readString();
    }

    public TTSubscribe(JSONObject src) {
        readFromJSON(src);
    }
}
