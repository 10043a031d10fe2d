/*
 * Holds one image record, a base64 string, latitude and longitude as strings, a localId, and
 * integer orientation, width and height. It converts to and from an Android Parcel and a
 * JSONObject. It does not extend TTResult, so it carries no status fields of its own.
 * writeToParcel and the private Parcel constructor both walk the seven fields in declaration
 * order. The JSON reader and writer use matching KEY_ constants. JSON_CREATOR lets TitansJSONUtil
 * build these records from JSON objects.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录相片信息
 *
 */
public class TTImageInfo implements Parcelable, ReadWriteJSON {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public String base64;

    public String latitude;     //latitude: N, S  longitude: W, E

    /**
     * Kept as a string, not a number, in both the Parcel and JSON forms.
     */
    public String longitude;

    public String localId;

    /**
     * Read from JSON with optInt, so a missing value becomes 0.
     */
    public int orientation;

    /**
     * width and height are ints, and they default to 0 when the JSON lacks them.
     */
    public int width;

    public int height;

    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTImageInfo> CREATOR = new Parcelable.Creator<TTImageInfo>() {

        @Override
        public TTImageInfo createFromParcel(Parcel source) {
            return new TTImageInfo(source);
        }

        @Override
        public TTImageInfo[] newArray(int size) {
            return new TTImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the record holds only strings and ints.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings are written first and then the three ints, in declaration order. The
        // private constructor reads the same sequence, so a new field must go into both places at
        // the same position.
        dest.writeString(base64);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(localId);
        dest.writeInt(orientation);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_BASE64 = "base64";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_LOCALID = "localId";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    @Override
    public void readFromJSON(JSONObject source) {
        // Nothing is set for a null source. Each missing string key gives an empty string, and
        // each missing int key gives 0.
        if (source != null) {
            base64 = source.optString(KEY_BASE64);
            latitude = source.optString(KEY_LATITUDE);
            longitude = source.optString(KEY_LONGITUDE);
            localId = source.optString(KEY_LOCALID);
            orientation = source.optInt(KEY_ORIENTATION);
            width = source.optInt(KEY_WIDTH);
            height = source.optInt(KEY_HEIGHT);
        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // On JSONException the trace is printed and the keys after the failing put are omitted
        // from target.
        try {
            target.put(KEY_BASE64, base64);
            target.put(KEY_LATITUDE, latitude);
            target.put(KEY_LONGITUDE, longitude);
            target.put(KEY_LOCALID, localId);
            target.put(KEY_ORIENTATION, orientation);
            target.put(KEY_WIDTH, width);
            target.put(KEY_HEIGHT, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Returns a new JSONObject holding all seven keys, unless a put failed partway.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTImageInfo> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTImageInfo>() {

                @Override
                public TTImageInfo createFromJSON(JSONObject json) {
                    // Called once for each JSON object when an array of image records is
                    // converted.
                    return new TTImageInfo(json);
                }

                @Override
                public TTImageInfo[] newArray(int size) {
                    return new TTImageInfo[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTImageInfo() {

    }

    /**
     * Reads the four strings and then the three ints, matching writeToParcel exactly.
     */
    private TTImageInfo(Parcel source) {
        base64 = source.readString();
        latitude = source.readString();
        longitude = source.readString();
        localId = source.readString();
        orientation = source.readInt();
        width = source.readInt();
        height = source.readInt();
    }

    public TTImageInfo(JSONObject json) {
        this.readFromJSON(json);
    }
}
