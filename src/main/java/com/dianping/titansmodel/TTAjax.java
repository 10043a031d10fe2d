/*
 * Holds an ajax reply, the four shared result fields plus ajaxResult, and moves it through a
 * Parcel or to and from JSON. The parcel writer and the private Parcel constructor share one fixed
 * field order, while the JSON methods map each field to a key of the same name.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTAjax extends TTResult {

    public String ajaxResult;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // Must stay the fifth value, matching the read order in the private Parcel constructor.
        dest.writeString(ajaxResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        if (obj != null) {
            result = obj.optString("result");
            errorMsg = obj.optString("errorMsg");
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            // optString yields an empty string for a missing key, so after a JSON read a missing
            // ajaxResult is "" rather than null, whereas a Parcel round trip keeps a null value as
            // null.
            ajaxResult = obj.optString("ajaxResult");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("ajaxResult", ajaxResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public TTAjax() {
    }

    private TTAjax(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        ajaxResult = in.readString();
    }

    public TTAjax(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Looked up by name when Android unparcels, so it must stay public, static and called CREATOR.
     */
    public static final Parcelable.Creator<TTAjax> CREATOR = new Parcelable.Creator<TTAjax>() {

        @Override
        public TTAjax createFromParcel(Parcel source) {
            return new TTAjax(source);
        }

        @Override
        public TTAjax[] newArray(int size) {
            return new TTAjax[size];
        }

    };

    /**
     * Lets TitansJSONUtil.optJSONObjectArray build typed TTAjax arrays from a JSONArray, the way
     * TTChooseImage does with TTImageInfo.
     */
    public static final TitansJSONUtil.JSONArrayCreator<TTAjax> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTAjax>() {

        @Override
        public TTAjax createFromJSON(JSONObject source) {
            return new TTAjax(source);
        }

        @Override
        public TTAjax[] newArray(int size) {
            return new TTAjax[size];
        }

    };

}
