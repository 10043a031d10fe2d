/*
 * Holds an array of TTPhotoInfo entries, ret, next to the inherited result fields, and converts it
 * between Parcel and JSON. In JSON the array is read through TitansJSONUtil.optJSONObjectArray
 * with TTPhotoInfo.JSON_CREATOR and written back with TitansJSONUtil.putArray. In a Parcel it is
 * written as a Parcelable array and rebuilt as a typed array by the private constructor.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传.
 *
 */
public class TTUploadPhoto extends TTResult {
    public TTPhotoInfo[] ret;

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
        // flags are passed on, so each TTPhotoInfo's own writeToParcel receives them.
        dest.writeParcelableArray(ret, flags);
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
        ret = TitansJSONUtil.optJSONObjectArray(jsonObject.optJSONArray("ret"), TTPhotoInfo.JSON_CREATOR);
    }

    @Override
    public void writeToJSON(JSONObject jsonObject) {
        try {
            jsonObject.put("result", result);
            jsonObject.put("errorMsg", errorMsg);
            jsonObject.put("status", status);
            jsonObject.put("errorCode", errorCode);
            // The array is turned into a JSON value by putArray before put. If that value is null,
            // the "ret" key is omitted.
            jsonObject.put("ret", TitansJSONUtil.putArray(ret));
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

    public final static Parcelable.Creator<TTUploadPhoto> CREATOR = new Parcelable.Creator<TTUploadPhoto>() {
        @Override
        public TTUploadPhoto createFromParcel(Parcel source) {
            return new TTUploadPhoto(source);
        }

        @Override
        public TTUploadPhoto[] newArray(int size) {
            return new TTUploadPhoto[size];
        }
    };

    public final static TitansJSONUtil.JSONArrayCreator<TTUploadPhoto> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTUploadPhoto>() {
        @Override
        public TTUploadPhoto createFromJSON(JSONObject jsonObject) {
            return new TTUploadPhoto(jsonObject);
        }

        @Override
        public TTUploadPhoto[] newArray(int size) {
            return new TTUploadPhoto[size];
        }
    };

    public TTUploadPhoto() {
    }

    private TTUploadPhoto(Parcel parcel) {
        super();
        this.result = parcel.readString();
        this.errorMsg = parcel.readString();
        this.status = parcel.readString();
        this.errorCode = parcel.readInt();
        // readParcelableArray returns a Parcelable[], so the elements are copied into a typed array
        Parcelable[] parcelables = parcel.readParcelableArray(new SingleClassLoader(TTPhotoInfo.class));
        // A null array written by writeParcelableArray comes back as null, and then ret is left
        // unassigned.
        if (parcelables != null) {
            this.ret = new TTPhotoInfo[parcelables.length];
            // arraycopy checks each element's type and throws ArrayStoreException if one is not a
            // TTPhotoInfo.
            System.arraycopy(parcelables, 0, this.ret, 0, parcelables.length);
        }
    }

    public TTUploadPhoto(JSONObject src) {
        readFromJSON(src);
    }
}
