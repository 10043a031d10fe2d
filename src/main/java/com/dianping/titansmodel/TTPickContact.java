/*
 * Holds phoneNumber and name on top of the common TTResult fields and converts them to and from a
 * Parcel and a JSONObject. The private Parcel constructor reads in the same order writeToParcel
 * writes, with the inherited fields first. The two static creators build instances from each
 * format.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPickContact extends TTResult {

    public String phoneNumber;
    public String name;

    public TTPickContact() {

    }

    /**
     * Private; CREATOR is the only entry from a Parcel. phoneNumber must stay before name here and
     * in writeToParcel.
     */
    private TTPickContact(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        phoneNumber = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // Both strings may be null; the Parcel keeps the null and readString returns it.
        dest.writeString(phoneNumber);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTPickContact> CREATOR = new Parcelable.Creator<TTPickContact>() {

        @Override
        public TTPickContact createFromParcel(Parcel source) {
            return new TTPickContact(source);
        }

        @Override
        public TTPickContact[] newArray(int size) {
            return new TTPickContact[size];
        }

    };

    public TTPickContact(JSONObject jsonObject){
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // With a null object nothing changes. Otherwise each missing key becomes "" or 0, so a
        // contact read from {} has name "" where a new TTPickContact has null.
        if (jsonObject != null) {
            result = jsonObject.optString("result");
            errorMsg = jsonObject.optString("errorMsg");
            status = jsonObject.optString("status");
            errorCode = jsonObject.optInt("errorCode");
            phoneNumber = jsonObject.optString("phoneNumber");
            name = jsonObject.optString("name");
        }
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // A null target is not handled, since only JSONException is caught. A null phoneNumber is
        // dropped from the output by put.
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new JSONObject filled by the overload above.
     */
    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Builds each element through the JSON constructor.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTPickContact> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPickContact>() {

        @Override
        public TTPickContact createFromJSON(JSONObject json) {
            return new TTPickContact(json);
        }

        @Override
        public TTPickContact[] newArray(int size) {
            return new TTPickContact[size];
        }

    };
}
