/*
 * Carries a boolean authorized flag and a string payload, data, next to the inherited result
 * fields, and converts them to and from Parcel and JSON. writeToParcel and the private Parcel
 * constructor form one matched pair, and readFromJSON and writeToJSON form another. The two static
 * creators wrap the matching constructors.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传通讯录.
 *
 */
public class TTUploadContactList extends TTResult {
    /**
     * optBoolean gives false when the key is absent, so after reading, a missing key and an
     * explicit false look the same.
     */
    public boolean authorized;
    public String data;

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
        // Encoded as an int, 1 for true and 0 for false. For example, true writes 1, and the
        // constructor's readInt() == 1 turns it back into true, while any other int becomes false.
        dest.writeInt(authorized ? 1 : 0);
        dest.writeString(data);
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
        authorized = jsonObject.optBoolean("authorized");
        data = jsonObject.optString("data");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            // Written as a JSON boolean, not 1 or 0, so the Parcel and JSON encodings of the flag
            // differ.
            jsonObject.put("authorized", authorized);
            jsonObject.put("data", data);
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

    public final static Parcelable.Creator<TTUploadContactList> CREATOR = new Parcelable.Creator<TTUploadContactList>() {
        @Override
        public TTUploadContactList createFromParcel(Parcel source) {
            return new TTUploadContactList(source);
        }

        @Override
        public TTUploadContactList[] newArray(int size) {
            return new TTUploadContactList[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTUploadContactList> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTUploadContactList>() {
        @Override
        public TTUploadContactList createFromJSON(JSONObject jsonObject) {
            return new TTUploadContactList(jsonObject);
        }

        @Override
        public TTUploadContactList[] newArray(int size) {
            return new TTUploadContactList[size];
        }
    };

    public TTUploadContactList() {
    }

    private TTUploadContactList(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        this.authorized = parcel.readInt() == 1;
        this.data = parcel.readString();
    }

    /**
     * With a null source the object stays as the no-argument constructor left it.
     */
    public TTUploadContactList(JSONObject src) {
        readFromJSON(src);
    }
}
