/*
 * Holds a data string, a string array and a string-to-string map, and carries them across a
 * Parcel. writeToParcel writes data, dataList and then js, and the Parcel constructor reads them
 * back in that same order, so the two methods must change together.
 */
package com.dianping.picasso.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class PicassoJSModel implements Parcelable {
    public String data;
    public HashMap<String, String> js;
    public String[] dataList;

    public PicassoJSModel() {
    }


    /**
     * The read order must match writeToParcel exactly, or every field after the first mismatch is
     * misread.
     */
    protected PicassoJSModel(Parcel in) {
        data = in.readString();
        dataList = in.createStringArray();
        js = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<PicassoJSModel> CREATOR = new Creator<PicassoJSModel>() {
        @Override
        public PicassoJSModel createFromParcel(Parcel in) {
            return new PicassoJSModel(in);
        }

        @Override
        public PicassoJSModel[] newArray(int size) {
            return new PicassoJSModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeStringArray(dataList);
        dest.writeMap(js);
    }
}
