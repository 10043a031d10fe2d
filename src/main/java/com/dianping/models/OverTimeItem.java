/*
 * Holds a name and an integer overTime, and converts them between an archive stream, an Android
 * Parcel, a DPObject and JSON. DECODER yields an empty instance for type code 1062, which decode
 * fills. writeToParcel and the private constructor behind CREATOR share the archive keys as tags
 * and end with -1. Unlike several other models, this one does not implement Serializable.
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

public class OverTimeItem implements Parcelable, Decoding {
    public static final DecodingFactory<OverTimeItem> DECODER = new DecodingFactory<OverTimeItem>() {
        public OverTimeItem[] createArray(int i) {
            return new OverTimeItem[i];
        }

        // Any code other than 1062 returns null.
        public OverTimeItem createInstance(int type) {
            if (type == 1062) {
                return new OverTimeItem();
            }
            return null;
        }
    };
    public static final Creator<OverTimeItem> CREATOR = new Creator<OverTimeItem>() {
        public OverTimeItem createFromParcel(Parcel parcel) {
            return new OverTimeItem(parcel);
        }

        public OverTimeItem[] newArray(int i) {
            return new OverTimeItem[i];
        }
    };
    /**
     * Stays 0 when no matching key is read.
     */
    @SerializedName("overTime")
    public int overTime;
    @SerializedName("name")
    public String name;

    /**
     * Key 26184 takes an int and 31416 takes a string. Other positive keys are skipped by
     * skipAnyObject, and any key of zero or below ends decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 26184:
                        this.overTime = decoder.readInt();
                        break;
                    case 31416:
                        this.name = decoder.readString();
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The output is tag 26184, overTime, tag 31416, name, then -1, and the constructor reads that
     * sequence back into the same fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(26184);
        dest.writeInt(this.overTime);
        dest.writeInt(31416);
        dest.writeString(this.name);
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public OverTimeItem() {}

    /**
     * Dispatches on each tag until -1, so a missing name stays null and a missing overTime stays
     * 0.
     */
    private OverTimeItem(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 26184:
                        this.overTime = in.readInt();
                        break;
                    case 31416:
                        this.name = in.readString();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Null or empty input returns null. A two-element array with one null slot yields two entries,
     * one of them null.
     */
    public static DPObject[] toDPObjectArray(OverTimeItem[] array) {
        DPObject[] dpObjectArray;
        if (array == null || array.length <= 0) {
            dpObjectArray = null;
        } else {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            }
        }
        return dpObjectArray;
    }

    /**
     * Keys match the JSON names exactly, "overTime" and "name".
     */
    public DPObject toDPObject() {
        return new DPObject("OverTimeItem").edit().putInt("overTime", this.overTime).putString("name", this.name).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
