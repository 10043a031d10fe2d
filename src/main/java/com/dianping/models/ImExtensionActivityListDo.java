/*
 * Holds an array of ImExtensionActivityDo and moves it between four forms: the archive stream read
 * by decode, an Android Parcel, a DPObject and a Gson JSON string. Both decode and the Parcel
 * constructor loop over tagged members, filling list when they meet tag 0x249A and stopping at a
 * terminator, so list stays null if that tag never appears. Each element is converted by
 * ImExtensionActivityDo's own DECODER, CREATOR and toDPObjectArray.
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

import java.io.Serializable;

public class ImExtensionActivityListDo implements Parcelable, Decoding, Serializable {

    /**
     * Archive factory: createInstance yields a fresh empty object only for type 0xABA0 and null
     * for any other type, while createArray sizes the typed array the unarchiver fills.
     */
    public static final DecodingFactory<ImExtensionActivityListDo> DECODER = new DecodingFactory<ImExtensionActivityListDo>() {
        @Override
        public ImExtensionActivityListDo[] createArray(int size) {
            return new ImExtensionActivityListDo[size];
        }

        @Override
        public ImExtensionActivityListDo createInstance(int type) {
            if (type == 0xABA0) {
                return new ImExtensionActivityListDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ImExtensionActivityListDo> CREATOR = new Parcelable.Creator<ImExtensionActivityListDo>() {

        @Override
        public ImExtensionActivityListDo createFromParcel(Parcel source) {
            return new ImExtensionActivityListDo(source);
        }

        @Override
        public ImExtensionActivityListDo[] newArray(int length) {
            return new ImExtensionActivityListDo[length];
        }
    };

    @SerializedName("list")
    public ImExtensionActivityDo[] list;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // A tag of zero or below ends the member list; any positive tag is either read into
            // list or handed to skipAnyObject, and the loop goes on in both cases.
            if (memberId <= 0)
                break;
            switch (memberId) {
                case 0x249A:
                    {
                        list = decoder.readArray(ImExtensionActivityDo.DECODER);
                        continue;
                    }
                default:
                    {
                        decoder.skipAnyObject();
                    }
            }
        }
    }

    public void writeToParcel(Parcel dest, int flag) {
        // Writes tag 0x249A before the array and -1 after it, the same tag and terminator the
        // private Parcel constructor loops on; writeTypedArray also records a null array, so it
        // reads back as null.
        dest.writeInt(0x249A);
        dest.writeTypedArray(list, flag);
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ImExtensionActivityListDo() {
    }

    private ImExtensionActivityListDo(Parcel source) {
        while (true) {
            int i = source.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0x249A:
                    this.list = source.createTypedArray(ImExtensionActivityDo.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or zero-length input; a null element keeps its
     * index as null, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(ImExtensionActivityListDo[] array) {
        DPObject[] dpobjects = null;
        if (array != null && array.length > 0) {
            dpobjects = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpobjects[i] = array[i].toDPObject();
                } else {
                    dpobjects[i] = null;
                }
            }
        }
        return dpobjects;
    }

    public DPObject toDPObject() {
        return new DPObject("ImExtensionActivityListDo").edit().putArray("List", ImExtensionActivityDo.toDPObjectArray(this.list)).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
