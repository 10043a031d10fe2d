/*
 * Carries the result of an image download as a single string field, imageData, alongside the
 * TTResult status fields. It converts to and from an Android Parcel and a JSONObject.
 * writeToParcel and the private Parcel constructor must agree on field order. readFromJSON and
 * writeToJSON agree on the KEY_ constants. CREATOR and JSON_CREATOR are the entry points used by
 * the Parcel machinery and by TitansJSONUtil.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDownloadImage extends TTResult {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public String imageData;

    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTDownloadImage> CREATOR = new Parcelable.Creator<TTDownloadImage>() {

        @Override
        public TTDownloadImage createFromParcel(Parcel source) {
            return new TTDownloadImage(source);
        }

        @Override
        public TTDownloadImage[] newArray(int size) {
            return new TTDownloadImage[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag value is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes define the Parcel layout that the private constructor reads back: four
        // inherited fields, then imageData last. Inserting a field in the middle means changing
        // both places in the same way.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(imageData);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERRORMSG = "errorMsg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERRORCODE = "errorCode";
    private static final String KEY_IMAGEDATA = "imageData";


    @Override
    public void readFromJSON(JSONObject source) {
        // A null source is ignored. For a present object, a missing imageData key becomes an empty
        // string, not null.
        if (source != null) {
            result = source.optString(KEY_RESULT);
            errorMsg = source.optString(KEY_ERRORMSG);
            status = source.optString(KEY_STATUS);
            errorCode = source.optInt(KEY_ERRORCODE);
            imageData = source.optString(KEY_IMAGEDATA);

        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // On JSONException the stack trace is printed and the rest of the keys are skipped,
        // leaving target partly filled.
        try {
            target.put(KEY_RESULT, result);
            target.put(KEY_ERRORMSG, errorMsg);
            target.put(KEY_STATUS, status);
            target.put(KEY_ERRORCODE, errorCode);
            target.put(KEY_IMAGEDATA, imageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Each call returns a new JSONObject, so changes to one result do not affect another.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTDownloadImage> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTDownloadImage>() {

                @Override
                public TTDownloadImage createFromJSON(JSONObject json) {
                    // The JSON path goes through the public JSONObject constructor, which
                    // delegates to readFromJSON.
                    return new TTDownloadImage(json);
                }

                @Override
                public TTDownloadImage[] newArray(int size) {
                    return new TTDownloadImage[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTDownloadImage() {

    }

    /**
     * Reads in the same order writeToParcel writes. A layout mismatch here would assign strings to
     * the wrong fields without any error being reported.
     */
    private TTDownloadImage(Parcel source) {
        result = source.readString();
        errorMsg = source.readString();
        status = source.readString();
        errorCode = source.readInt();
        imageData = source.readString();
    }

    public TTDownloadImage(JSONObject json) {
        this.readFromJSON(json);
    }
}
