package com.dianping.model;

import android.os.Parcelable;

import com.dianping.archive.Decoding;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the generated models: decodable from the archive, parcelable, and exported as JSON.
 * isPresent is false for an object that stands in for a missing or unknown one.
 */
public abstract class BasicModel implements Parcelable, Decoding {

    @SerializedName("isPresent")
    public boolean isPresent;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields under their @SerializedName names, isPresent included.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
