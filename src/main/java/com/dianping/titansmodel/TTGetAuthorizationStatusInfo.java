/*
 * Wraps an array of TTGetAuthorizationStatus entries in a result that carries the TTResult status
 * fields. In the Parcel form the array follows the four inherited fields as a parcelable array.
 * The constructor reads it back with a class loader built for TTGetAuthorizationStatus and copies
 * it into a typed array. In the JSON form the array sits under "statusInfos" and is built element
 * by element with TTGetAuthorizationStatus.JSON_CREATOR. The outer "status" key is a string here,
 * while each element has its own int status.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录一次校验的返回结果
 *
 */
public class TTGetAuthorizationStatusInfo extends TTResult {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public TTGetAuthorizationStatus[] statusInfos;
    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTGetAuthorizationStatusInfo> CREATOR = new Parcelable.Creator<TTGetAuthorizationStatusInfo>() {

        @Override
        public TTGetAuthorizationStatusInfo createFromParcel(Parcel source) {
            return new TTGetAuthorizationStatusInfo(source);
        }

        @Override
        public TTGetAuthorizationStatusInfo[] newArray(int size) {
            return new TTGetAuthorizationStatusInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero; neither the strings nor the nested elements are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array must be written last, because the constructor reads the four inherited fields
        // first and then the array. The flags are passed on to each element's writeToParcel.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeParcelableArray(statusInfos, flags);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERRORMSG = "errorMsg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERRORCODE = "errorCode";
    private static final String KEY_STATUSINFOS = "statusInfos";


    @Override
    public void readFromJSON(JSONObject source) {
        // A null source changes nothing. For a present source, the array comes from
        // TitansJSONUtil.optJSONObjectArray, which gets the element creator and whatever
        // optJSONArray returns, null when the key is missing or not an array.
        if (source != null) {
            result = source.optString(KEY_RESULT);
            errorMsg = source.optString(KEY_ERRORMSG);
            status = source.optString(KEY_STATUS);
            errorCode = source.optInt(KEY_ERRORCODE);
            statusInfos = TitansJSONUtil.optJSONObjectArray(source.optJSONArray(KEY_STATUSINFOS), TTGetAuthorizationStatus.JSON_CREATOR);

        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // If a put throws JSONException, the trace is printed and later keys, including
        // statusInfos if it has not been reached yet, are missing from target.
        try {
            target.put(KEY_RESULT, result);
            target.put(KEY_ERRORMSG, errorMsg);
            target.put(KEY_STATUS, status);
            target.put(KEY_ERRORCODE, errorCode);
            target.put(KEY_STATUSINFOS, TitansJSONUtil.putArray(statusInfos));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Returns a new JSONObject filled by the in-place writer.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatusInfo> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTGetAuthorizationStatusInfo>() {

                @Override
                public TTGetAuthorizationStatusInfo createFromJSON(JSONObject json) {
                    // Delegates to the JSONObject constructor, which calls readFromJSON.
                    return new TTGetAuthorizationStatusInfo(json);
                }

                @Override
                public TTGetAuthorizationStatusInfo[] newArray(int size) {
                    return new TTGetAuthorizationStatusInfo[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTGetAuthorizationStatusInfo() {

    }

    /**
     * Order matches writeToParcel: the four inherited fields first, then the parcelable array.
     */
    private TTGetAuthorizationStatusInfo(Parcel source) {
        result = source.readString();
        errorMsg = source.readString();
        status = source.readString();
        errorCode = source.readInt();
        // readParcelableArray returns a plain Parcelable[], so copy it into a typed array
        Parcelable[] parcelables = source.readParcelableArray(new SingleClassLoader(TTGetAuthorizationStatus.class));
        // When the written array was null, readParcelableArray returns null and statusInfos stays
        // null.
        if (parcelables != null) {
            statusInfos = new TTGetAuthorizationStatus[parcelables.length];
            System.arraycopy(parcelables, 0, statusInfos, 0, parcelables.length);
        }
    }

    public TTGetAuthorizationStatusInfo(JSONObject json) {
        this.readFromJSON(json);
    }
}
