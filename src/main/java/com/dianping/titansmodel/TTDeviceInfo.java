/*
 * Carries a device-identifier result, the strings imei, idfa and mac, together with the status
 * fields inherited from TTResult. The data can cross process boundaries as a Parcel or move
 * through a JSONObject. The Parcel write and the private Parcel constructor share one field order.
 * The JSON reader and writer share the KEY_ constants, so the two directions stay symmetric.
 * CREATOR serves Android's Parcel machinery, and JSON_CREATOR lets TitansJSONUtil build instances
 * or arrays from JSON.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTDeviceInfo extends TTResult {

    /*********************************************************************************************
     * 自定义字段
     *********************************************************************************************/

    public String imei;
    public String idfa;
    public String mac;

    /*********************************************************************************************
     * Parcelable 实现
     *********************************************************************************************/

    public static final Parcelable.Creator<TTDeviceInfo> CREATOR = new Parcelable.Creator<TTDeviceInfo>() {

        @Override
        public TTDeviceInfo createFromParcel(Parcel source) {
            return new TTDeviceInfo(source);
        }

        @Override
        public TTDeviceInfo[] newArray(int size) {
            return new TTDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited status fields come first, then the three identifiers. The private
        // constructor depends on this exact sequence, so adding or reordering a field here without
        // changing it there shifts every later read.
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(imei);
        dest.writeString(idfa);
        dest.writeString(mac);
    }

    /*********************************************************************************************
     * 读取自 JSONObject 实现
     *********************************************************************************************/

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERRORMSG = "errorMsg";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERRORCODE = "errorCode";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_IDFA = "idfa";
    private static final String KEY_MAC = "mac";


    @Override
    public void readFromJSON(JSONObject source) {
        // With a null source nothing is assigned. Missing string keys become empty strings rather
        // than null, and a missing errorCode becomes 0.
        if (source != null) {
            result = source.optString(KEY_RESULT);
            errorMsg = source.optString(KEY_ERRORMSG);
            status = source.optString(KEY_STATUS);
            errorCode = source.optInt(KEY_ERRORCODE);
            imei = source.optString(KEY_IMEI);
            idfa = source.optString(KEY_IDFA);
            mac = source.optString(KEY_MAC);
        }
    }

    @Override
    public void writeToJSON(JSONObject target) {
        // Each put may add or replace one key. If a JSONException is thrown, it is printed and the
        // keys after it are never written. The object handed in is modified in place.
        try {
            target.put(KEY_RESULT, result);
            target.put(KEY_ERRORMSG, errorMsg);
            target.put(KEY_STATUS, status);
            target.put(KEY_ERRORCODE, errorCode);
            target.put(KEY_IMEI, imei);
            target.put(KEY_IDFA, idfa);
            target.put(KEY_MAC, mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        // Wraps the in-place writer: it creates a new JSONObject, fills it and returns it.
        JSONObject target = new JSONObject();
        writeToJSON(target);
        return target;
    }

    /*********************************************************************************************
     * JSONObject 创建多个实例
     *********************************************************************************************/

    public static final TitansJSONUtil.JSONArrayCreator<TTDeviceInfo> JSON_CREATOR =
            new TitansJSONUtil.JSONArrayCreator<TTDeviceInfo>() {

                @Override
                public TTDeviceInfo createFromJSON(JSONObject json) {
                    // Used when a JSON array of device-info objects is turned into instances, one
                    // JSONObject at a time.
                    return new TTDeviceInfo(json);
                }

                @Override
                public TTDeviceInfo[] newArray(int size) {
                    return new TTDeviceInfo[size];
                }
            };

    /*********************************************************************************************
     * 构造方法
     *********************************************************************************************/

    public TTDeviceInfo() {

    }

    /**
     * Mirrors writeToParcel field by field. The three readString calls for the identifiers must
     * stay after the readInt for errorCode.
     */
    private TTDeviceInfo(Parcel source) {
        result = source.readString();
        errorMsg = source.readString();
        status = source.readString();
        errorCode = source.readInt();
        imei = source.readString();
        idfa = source.readString();
        mac = source.readString();
    }

    public TTDeviceInfo(JSONObject json) {
        this.readFromJSON(json);
    }
}
