/*
 * Describes one picture by picKey, height, width and localId. Unlike the sibling result types it
 * does not extend TTResult, so it carries no result or error fields. It converts to and from a
 * Parcel and a JSONObject, with the Parcel constructor mirroring writeToParcel's field order.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPhotoInfo implements Parcelable, ReadWriteJSON {
    public String picKey;
    public double height;
    public double width;
    public String localId;

    public TTPhotoInfo() {
    }

    /**
     * Reads picKey, height, width, localId in the order writeToParcel writes them.
     */
    private TTPhotoInfo(Parcel in) {
        picKey = in.readString();
        height = in.readDouble();
        width = in.readDouble();
        localId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picKey);
        dest.writeDouble(height);
        dest.writeDouble(width);
        dest.writeString(localId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TTPhotoInfo> CREATOR = new Parcelable.Creator<TTPhotoInfo>() {

        @Override
        public TTPhotoInfo createFromParcel(Parcel source) {
            return new TTPhotoInfo(source);
        }

        @Override
        public TTPhotoInfo[] newArray(int size) {
            return new TTPhotoInfo[size];
        }

    };

    public TTPhotoInfo(JSONObject jsonObject){
        readFromJSON(jsonObject);
    }

    @Override
    public void readFromJSON(JSONObject jsonObject) {
        // Early return: a null object leaves all four fields as they were.
        if (jsonObject == null) {
            return;
        }

        picKey = jsonObject.optString("picKey");
        // optDouble gives NaN when "height" or "width" is absent or not numeric.
        height = jsonObject.optDouble("height");
        width = jsonObject.optDouble("width");
        localId = jsonObject.optString("localId");
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        // A NaN height from a missing key makes put throw JSONException. picKey is already written
        // at that point, but width and localId are skipped.
        try {
            jsonObject.put("picKey", picKey);
            jsonObject.put("height", height);
            jsonObject.put("width", width);
            jsonObject.put("localId", localId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject jsonObject = new JSONObject();
        writeToJSON(jsonObject);
        return jsonObject;
    }

    /**
     * Builds each element through the JSON constructor, so null elements become empty instances.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTPhotoInfo> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTPhotoInfo>() {

        @Override
        public TTPhotoInfo createFromJSON(JSONObject json) {
            return new TTPhotoInfo(json);
        }

        @Override
        public TTPhotoInfo[] newArray(int size) {
            return new TTPhotoInfo[size];
        }

    };

}
