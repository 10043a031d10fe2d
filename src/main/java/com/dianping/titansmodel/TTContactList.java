/*
 * Carries a contact-list result in two encodings, an Android Parcel and a JSONObject. The four
 * status fields from TTResult (result, errorMsg, status, errorCode) travel with a string array of
 * contacts and an authorization flag. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order. readFromJSON and writeToJSON share the KEY_ constants, so an
 * object written by one can be read back by the other. Parcels are decoded through CREATOR; JSON
 * goes through the JSONObject constructor or JSON_CREATOR.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTContactList extends TTResult {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public String[] contactList;
    /**
     * The Parcel carries this flag as an int: the write stores 1 for true and 0 for false, and the
     * read treats only 1 as true.
     */
    public boolean authorized;

    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTContactList> CREATOR = new Parcelable.Creator<TTContactList>() {

        @Override
        public TTContactList createFromParcel(Parcel source) {
            return new TTContactList(source);
        }

        @Override
        public TTContactList[] newArray(int size) {
            return new TTContactList[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero tells Android that none of the written fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes define the Parcel layout, and the Parcel constructor reads the same
        // sequence back. Adding or reordering a field here needs the same change there, or every
        // later field is read from the wrong position.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeStringArray(contactList);
        dest.writeInt(authorized ? 1 : 0);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERRORMSG = "errorMsg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERRORCODE = "errorCode";
    private static final String KEY_CONTACTLIST = "contactList";
    private static final String KEY_AUTHORIZED = "authorized";


    @Override
    public void readFromJSON(JSONObject source) {
        // A null source leaves every field untouched. For a missing key, optString yields an empty
        // string, optInt 0 and optBoolean false, so absent data does not throw.
        if (source != null) {
            result = source.optString(KEY_RESULT);
            errorMsg = source.optString(KEY_ERRORMSG);
            status = source.optString(KEY_STATUS);
            errorCode = source.optInt(KEY_ERRORCODE);
            // optJSONArray returns null when the key is absent or not an array, and that value
            // goes straight to TitansJSONUtil.optStringArray.
            contactList = TitansJSONUtil.optStringArray(source.optJSONArray(KEY_CONTACTLIST));
            authorized = source.optBoolean(KEY_AUTHORIZED);

        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // A JSONException is printed and the remaining keys are skipped, so target keeps only the
        // keys put before the failure. A null target raises NullPointerException, which this catch
        // does not handle.
        try {
            target.put(KEY_RESULT, result);
            target.put(KEY_ERRORMSG, errorMsg);
            target.put(KEY_STATUS, status);
            target.put(KEY_ERRORCODE, errorCode);
            target.put(KEY_CONTACTLIST, TitansJSONUtil.putArray(contactList));
            target.put(KEY_AUTHORIZED, authorized);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // This is the no-argument form: it fills a new, empty JSONObject through the overload
        // above and returns it.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTContactList> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTContactList>() {

                @Override
                public TTContactList createFromJSON(JSONObject json) {
                    return new TTContactList(json);
                }

                @Override
                public TTContactList[] newArray(int size) {
                    return new TTContactList[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTContactList() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Because the constructor is
     * private, code outside the class decodes a Parcel only through CREATOR.
     */
    private TTContactList(Parcel source) {
        result = source.readString();
        errorMsg = source.readString();
        status = source.readString();
        errorCode = source.readInt();
        contactList = source.createStringArray();
        authorized = source.readInt() == 1;
    }

    public TTContactList(JSONObject json) {
        this.readFromJSON(json);
    }
}
