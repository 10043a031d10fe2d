/*
 * Extends the subscription feedback with two strings, from and to, and serialises the combined
 * seven fields to Parcel and JSON. Each method re-lists the five inherited fields itself instead
 * of calling the TTSubscribe version, so its Parcel layout is TTSubscribe's five values followed
 * by from and to. Its own static CREATOR and JSON_CREATOR hide the parent's, so unparcelling and
 * JSON array building produce this subclass.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅尺寸变化动作反馈.
 *
 */
public class TTSubscribeResize extends TTSubscribe {
    /**
     * Both fields become the empty string when their JSON keys are missing. writeToJSON leaves out
     * either one while it is still null.
     */
    public String from;
    public String to;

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
        dest.writeString(action);
        // from and to take the sixth and seventh Parcel slots. The private constructor reads them
        // in the same order, after action.
        dest.writeString(from);
        dest.writeString(to);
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
        from = jsonObject.optString("from");
        to = jsonObject.optString("to");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("action", action);
            jsonObject.put("from", from);
            jsonObject.put("to", to);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    public final static Parcelable.Creator<TTSubscribeResize> CREATOR = new Parcelable.Creator<TTSubscribeResize>() {
        @Override
        public TTSubscribeResize createFromParcel(Parcel source) {
            return new TTSubscribeResize(source);
        }

        @Override
        public TTSubscribeResize[] newArray(int size) {
            return new TTSubscribeResize[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTSubscribeResize> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTSubscribeResize>() {
        @Override
        public TTSubscribeResize createFromJSON(JSONObject jsonObject) {
            return new TTSubscribeResize(jsonObject);
        }

        @Override
        public TTSubscribeResize[] newArray(int size) {
            return new TTSubscribeResize[size];
        }
    };

    public TTSubscribeResize() {
    }

    private TTSubscribeResize(Parcel parcel) {
        // super() runs TTSubscribe's no-argument constructor, which sets nothing itself. All seven
        // fields are then read here directly.
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.action = parcel.readString();
        this.from = parcel.readString();
        this.to = parcel.readString();
    }

    /**
     * The implicit super() runs first, then this class's overriding readFromJSON fills all seven
     * fields.
     */
    public TTSubscribeResize(JSONObject src) {
        readFromJSON(src);
    }
}
