/*
 * Wraps one array of OverTimeItem entries and moves it between an Unarchiver stream, an Android
 * Parcel, a DPObject and JSON. Each path hands the elements to OverTimeItem: decode uses its
 * DECODER, the Parcel path its CREATOR, and toDPObject its toDPObjectArray. This class only frames
 * the single overTimeData member under one integer code, with -1 ending the Parcel form.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 超时列表
 */
public class ImOverTimeListItem implements Parcelable, Decoding {

    public static final DecodingFactory<ImOverTimeListItem> DECODER =
            new DecodingFactory<ImOverTimeListItem>() {

                @Override
                public ImOverTimeListItem[] createArray(int size) {
                    return new ImOverTimeListItem[size];
                }

                @Override
                public ImOverTimeListItem createInstance(int what) {
                    // Only this class code produces an instance; other codes return null.
                    if (what == 56645) {
                        return new ImOverTimeListItem();
                    }
                    return null;
                }
            };

    public static final Parcelable.Creator<ImOverTimeListItem> CREATOR =
            new Parcelable.Creator<ImOverTimeListItem>() {

                @Override
                @SuppressWarnings({
                        "unchecked",
                        "rawtypes"
                })
                public ImOverTimeListItem createFromParcel(Parcel in) {
                    return new ImOverTimeListItem(in);
                }

                @Override
                public ImOverTimeListItem[] newArray(int size) {
                    return new ImOverTimeListItem[size];
                }
            };

    /**
     * 超时列表
     */
    @SerializedName("overTimeData")
    public OverTimeItem[] overTimeData;

    @SuppressWarnings("rawtypes")
    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int what;
            what = decoder.readMemberHash16();
            if (what <= 0) {
                break;
            }
            switch (what) {
                case 62446:
                    // The array is read through OverTimeItem.DECODER, which builds each element;
                    // the field stays null if the member is absent.
                    this.overTimeData = decoder.readArray(OverTimeItem.DECODER);
                    break;

                default:
                    // Other members are skipped so the next readMemberHash16 starts at a key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(62446);
        // writeTypedArray writes the length and then each element through its own writeToParcel. A
        // null array is written as length -1, which createTypedArray reads back as null.
        dest.writeTypedArray(this.overTimeData, flags);
        dest.writeInt(-1);
    }

    public ImOverTimeListItem() {
    }

    private ImOverTimeListItem(Parcel in) {
        while (true) {
            int what;
            what = in.readInt();
            if (what == -1) {
                break;
            }
            switch (what) {
                case 62446:
                    // This must stay paired with writeTypedArray and use OverTimeItem.CREATOR, or
                    // the element data would be misread.
                    this.overTimeData = in.createTypedArray(OverTimeItem.CREATOR);
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImOverTimeListItem[] array) {
        // Null or empty input returns null. Otherwise null elements stay null at their index in a
        // result of the same length.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int i = 0;
        int length = array.length;
        while (i < length) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
            i++;
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // The array is stored under the key overTimeData as whatever OverTimeItem.toDPObjectArray
        // returns for it.
        return new DPObject("ImOverTimeListItem").edit().putArray("overTimeData",
                OverTimeItem.toDPObjectArray(this.overTimeData)).generate();
    }

    public String toJson() {
        // A new Gson per call serializes overTimeData, including the nested items' public fields.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
