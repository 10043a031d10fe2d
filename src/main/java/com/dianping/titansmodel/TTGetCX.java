/*
 * Carries a single string field, stored under the key "fingerprint", together with the TTResult
 * status fields. It has the same Parcel layout and JSON keys as TTFingerprint. It converts to and
 * from an Android Parcel and a JSONObject. The Parcel writer and the private Parcel constructor
 * must agree on field order. The JSON reader and writer must agree on the KEY_ constants.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTGetCX extends TTResult {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public String fingerprint;

    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTGetCX> CREATOR = new Parcelable.Creator<TTGetCX>() {

        @Override
        public TTGetCX createFromParcel(Parcel source) {
            return new TTGetCX(source);
        }

        @Override
        public TTGetCX[] newArray(int size) {
            return new TTGetCX[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout: four inherited fields, then fingerprint. The private constructor depends
        // on this order.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(fingerprint);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERRORMSG = "errorMsg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERRORCODE = "errorCode";
    private static final String KEY_FINGERPRINT = "fingerprint";


    @Override
    public void readFromJSON(JSONObject source) {
        // No assignment happens for a null source. Missing keys give an empty string, or 0 for
        // errorCode.
        if (source != null) {
            result = source.optString(KEY_RESULT);
            errorMsg = source.optString(KEY_ERRORMSG);
            status = source.optString(KEY_STATUS);
            errorCode = source.optInt(KEY_ERRORCODE);
            fingerprint = source.optString(KEY_FINGERPRINT);
        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // A JSONException is caught and printed, and keys after the failing put are not added to
        // target.
        try {
            target.put(KEY_RESULT, result);
            target.put(KEY_ERRORMSG, errorMsg);
            target.put(KEY_STATUS, status);
            target.put(KEY_ERRORCODE, errorCode);
            target.put(KEY_FINGERPRINT, fingerprint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Allocates a new JSONObject and fills it through the overload above.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTGetCX> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTGetCX>() {

                @Override
                public TTGetCX createFromJSON(JSONObject json) {
                    return new TTGetCX(json);
                }

                @Override
                public TTGetCX[] newArray(int size) {
                    return new TTGetCX[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTGetCX() {

    }

    /**
     * Reads back in the order writeToParcel wrote. Change both together.
     */
    private TTGetCX(Parcel source) {
        result = source.readString();
        errorMsg = source.readString();
        status = source.readString();
        errorCode = source.readInt();
        fingerprint = source.readString();
    }

    public TTGetCX(JSONObject json) {
        this.readFromJSON(json);
    }
}
