/*
 * Carries an order string and an int type on top of the common TTResult fields, and converts the
 * whole set to and from a Parcel and a JSONObject. Parcel reading and writing share one positional
 * order: inherited fields, then order, then type. CREATOR and JSON_CREATOR wrap the private Parcel
 * constructor and the public JSON one.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPay extends TTResult {

    public String order;

    public int type;

    public TTPay() {

    }

    /**
     * The order of reads must match writeToParcel, or order and type get values meant for other
     * fields.
     */
    private TTPay(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        order = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(order);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTPay> CREATOR = new Parcelable.Creator<TTPay>() {

        @Override
        public TTPay createFromParcel(Parcel source) {
            return new TTPay(source);
        }

        @Override
        public TTPay[] newArray(int size) {
            return new TTPay[size];
        }

    };

    public TTPay(JSONObject jsonObject) {
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // A null object is skipped and leaves the fields untouched.
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            order = jsonObject.optString("order");
            // optInt returns 0 for a missing "type", the same value a fresh TTPay holds, so an
            // absent key and an explicit 0 look alike after reading.
            type = jsonObject.optInt("type");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // A non-null target is required, since only JSONException is caught. A null order has its
        // key removed by put rather than stored as a JSON null.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("order", order);
            jsonObject.put("type", type);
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
     * Factory for TitansJSONUtil; createFromJSON builds each element through the JSON constructor.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTPay> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPay>() {

        @Override
        public TTPay createFromJSON(JSONObject json) {
            return new TTPay(json);
        }

        @Override
        public TTPay[] newArray(int size) {
            return new TTPay[size];
        }

    };
}
