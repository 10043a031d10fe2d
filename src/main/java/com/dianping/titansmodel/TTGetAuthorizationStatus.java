/*
 * Holds one authorization entry: an int status and a string type. It implements Parcelable and
 * ReadWriteJSON directly instead of extending TTResult, so unlike the result classes its status is
 * an int. TTGetAuthorizationStatusInfo stores these objects in an array and builds them from JSON
 * through JSON_CREATOR. It sends them over a Parcel with writeParcelableArray, which looks up the
 * CREATOR field below when the array is read back.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验内容
 *
 */
public class TTGetAuthorizationStatus implements Parcelable, ReadWriteJSON {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public int status;
    /**
     * Stored under the JSON key "type". It is a string and may be null when the object was built
     * with the no-argument constructor and nothing has been assigned.
     */
    public String type;
    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTGetAuthorizationStatus> CREATOR = new Parcelable.Creator<TTGetAuthorizationStatus>() {

        @Override
        public TTGetAuthorizationStatus createFromParcel(Parcel source) {
            return new TTGetAuthorizationStatus(source);
        }

        @Override
        public TTGetAuthorizationStatus[] newArray(int size) {
            return new TTGetAuthorizationStatus[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the string, and the Parcel constructor reads them in that same
        // order.
        dest.writeInt(status);
        dest.writeString(type);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_STATUS = "status";
    private static final String KEY_TYPE = "type";


    @Override
    public void readFromJSON(JSONObject source) {
        // A null source leaves both fields unchanged. A missing status becomes 0 and a missing
        // type becomes an empty string.
        if (source != null) {
            status = source.optInt(KEY_STATUS);
            type = source.optString(KEY_TYPE);
        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // A JSONException is printed. If it occurs on the first put, target ends up without the
        // type key as well.
        try {
            target.put(KEY_STATUS, status);
            target.put(KEY_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Creates and fills a new JSONObject, the form used when an element is serialized on its
        // own.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatus> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatus>() {

                @Override
                public TTGetAuthorizationStatus createFromJSON(JSONObject json) {
                    // TTGetAuthorizationStatusInfo passes this creator to
                    // TitansJSONUtil.optJSONObjectArray to turn each array element into an
                    // instance.
                    return new TTGetAuthorizationStatus(json);
                }

                @Override
                public TTGetAuthorizationStatus[] newArray(int size) {
                    return new TTGetAuthorizationStatus[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTGetAuthorizationStatus() {

    }

    /**
     * Reads status then type, matching writeToParcel.
     */
    private TTGetAuthorizationStatus(Parcel source) {
        status = source.readInt();
        type = source.readString();
    }

    public TTGetAuthorizationStatus(JSONObject json) {
        this.readFromJSON(json);
    }

}
