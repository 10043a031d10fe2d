/*
 * Carries a result with one string payload, value, beside the inherited result, errorMsg, status
 * and errorCode, and converts it both ways between an Android Parcel and an org.json object. The
 * Parcel path pairs writeToParcel with the private Parcel constructor reached through CREATOR. The
 * JSON path pairs readFromJSON with writeToJSON, and JSON_CREATOR wraps the JSON constructor for
 * the array helpers in TitansJSONUtil.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回数据.
 *
 */
public class TTRetrieve extends TTResult {
    /**
     * If the "value" key is missing from JSON input, optString makes this the empty string. If it
     * is still null at write time, writeToJSON omits the key, because org.json removes a mapping
     * when it is put with null.
     */
    public String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is result, errorMsg, status, errorCode, value. The Parcel constructor
        // must read the same types in the same order, or each later field receives the wrong data.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(value);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // A null source returns at once and leaves every field as it was. So new
        // TTRetrieve((JSONObject) null) keeps the state of a freshly built object.
        if (jsonObject == null) {
            return;
        }
        result = jsonObject.optString("result");
        errorMsg = jsonObject.optString("errorMsg");
        status = jsonObject.optString("status");
        errorCode = jsonObject.optInt("errorCode");
        value = jsonObject.optString("value");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("value", value);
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

    public final static Parcelable.Creator<TTRetrieve> CREATOR = new Parcelable.Creator<TTRetrieve>() {
        @Override
        public TTRetrieve createFromParcel(Parcel source) {
            return new TTRetrieve(source);
        }

        @Override
        public TTRetrieve[] newArray(int size) {
            return new TTRetrieve[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTRetrieve> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTRetrieve>() {
        @Override
        public TTRetrieve createFromJSON(JSONObject jsonObject) {
            return new TTRetrieve(jsonObject);
        }

        @Override
        public TTRetrieve[] newArray(int size) {
            return new TTRetrieve[size];
        }
    };

    public TTRetrieve() {
    }

    private TTRetrieve(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.value = parcel.readString();
    }

    public TTRetrieve(JSONObject src) {
        readFromJSON(src);
    }
}
