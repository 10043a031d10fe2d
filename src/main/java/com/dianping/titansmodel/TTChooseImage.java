/*
 * Holds the result of an image pick: the four shared fields plus an array of TTImageInfo entries.
 * The array goes to a Parcel as a Parcelable array and to JSON through TitansJSONUtil, which gets
 * TTImageInfo.JSON_CREATOR to rebuild each element. The parcel writer and the private Parcel
 * constructor share one field order, with the array last.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class TTChooseImage extends TTResult {

    /**
     * Can be null after a JSON read or unparceling when no array was present; code that uses it
     * must check for null.
     */
    public TTImageInfo[] photoInfos;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(errorMsg);
        dest.writeString(status);
        dest.writeInt(errorCode);
        // Each TTImageInfo is written through its own Parcelable code, with the flags passed on,
        // so the element class must stay Parcelable.
        dest.writeParcelableArray(photoInfos, flags);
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
            // optJSONArray returns null when the key is missing or is not an array; that null goes
            // straight to optJSONObjectArray.
            JSONArray array = obj.optJSONArray("photoInfos");
            // TTImageInfo.JSON_CREATOR tells the helper how to build each element and the typed
            // result array.
            photoInfos = TitansJSONUtil.optJSONObjectArray(array, TTImageInfo.JSON_CREATOR);
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("result", result);
            obj.put("errorMsg", errorMsg);
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            // The array is converted by TitansJSONUtil.putArray before being stored under
            // photoInfos.
            obj.put("photoInfos", TitansJSONUtil.putArray(photoInfos));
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

    public TTChooseImage() {
    }

    private TTChooseImage(Parcel in) {
        result = in.readString();
        errorMsg = in.readString();
        status = in.readString();
        errorCode = in.readInt();
        // readParcelableArray returns a Parcelable[], so copy into a typed array instead of casting
        Parcelable[] parcelables = in.readParcelableArray(new SingleClassLoader(TTImageInfo.class));
        // A null array, as written when photoInfos was null, leaves photoInfos null.
        if (parcelables != null) {
            // For example, a Parcel that holds two images gives a TTImageInfo[2]; an element of
            // another class would make copyOf throw ArrayStoreException.
            photoInfos = Arrays.copyOf(parcelables, parcelables.length, TTImageInfo[].class);
        }
    }

    public TTChooseImage(JSONObject obj) {
        this.readFromJSON(obj);
    }

    /**
     * Android looks up this field by the name CREATOR when it unparcels a TTChooseImage.
     */
    public static final Parcelable.Creator<TTChooseImage> CREATOR = new Parcelable.Creator<TTChooseImage>() {

        @Override
        public TTChooseImage createFromParcel(Parcel source) {
            return new TTChooseImage(source);
        }

        @Override
        public TTChooseImage[] newArray(int size) {
            return new TTChooseImage[size];
        }

    };

    public static final TitansJSONUtil.JSONArrayCreator<TTChooseImage> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTChooseImage>() {

        @Override
        public TTChooseImage createFromJSON(JSONObject source) {
            return new TTChooseImage(source);
        }

        @Override
        public TTChooseImage[] newArray(int size) {
            return new TTChooseImage[size];
        }

    };

}
