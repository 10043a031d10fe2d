/*
 * Holds a reminder query time string, an array of HUIPayMessageDo entries, and the isPresent flag
 * inherited from BasicModel. An instance is filled from the archive stream by decode, rebuilt from
 * a Parcel by CREATOR, or turned into a DPObject by toDPObject. Both decode and the Parcel format
 * choose the field by the same numeric tags (2633, 37313, 47693), so field order in either stream
 * does not matter. Unlike the positional Parcel layouts of the sibling models, this Parcel format
 * is tagged and ends with -1.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class HUIPayRemindInfoDo extends BasicModel {

    public static final DecodingFactory<HUIPayRemindInfoDo> DECODER = new DecodingFactory<HUIPayRemindInfoDo>() {
        public HUIPayRemindInfoDo[] createArray(int size) {
            return new HUIPayRemindInfoDo[size];
        }

        // Type code 25101 yields the no-arg constructor with isPresent true; every other code
        // yields an instance with isPresent false, so the decoder never returns null here.
        public HUIPayRemindInfoDo createInstance(int what) {
            if (what == 25101) {
                return new HUIPayRemindInfoDo();
            }
            return new HUIPayRemindInfoDo(false);
        }
    };

    public static final Parcelable.Creator<HUIPayRemindInfoDo> CREATOR = new Parcelable.Creator<HUIPayRemindInfoDo>() {
        public HUIPayRemindInfoDo createFromParcel(Parcel source) {
            // Starting from the no-arg constructor means any tag absent from the parcel leaves its
            // default: isPresent true, empty query time, empty reminder array.
            HUIPayRemindInfoDo obj = new HUIPayRemindInfoDo();
            while (true) {
                int key = source.readInt();
                // The -1 sentinel is the one writeToParcel appends last; without it the loop would
                // keep reading ints past the record.
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 37313:
                        obj.queryDateTime = source.readString();
                        break;
                    case 47693:
                        // The reminder array is read with HUIPayMessageDo.CREATOR, so its bytes
                        // must be in the layout that class writes.
                        obj.remindList = source.createTypedArray(HUIPayMessageDo.CREATOR);
                        break;
                }
            }
            return obj;
        }

        public HUIPayRemindInfoDo[] newArray(int size) {
            return new HUIPayRemindInfoDo[size];
        }
    };

    @SerializedName("queryDateTime")
    public String queryDateTime;

    @SerializedName("remindList")
    public HUIPayMessageDo[] remindList;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // readMemberHash16 yields 0 or less at the end of the object, which ends the loop.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;
                case 37313:
                    this.queryDateTime = decoder.readString();
                    break;
                case 47693:
                    this.remindList = decoder.readArray(HUIPayMessageDo.DECODER);
                    break;
                default:
                    // Values under unrecognised keys are skipped rather than left in the stream,
                    // so the next readMemberHash16 starts at the following key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    // Each field is written as a hash tag followed by its value; -1 ends the record.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(37313);
        dest.writeString(queryDateTime);
        dest.writeInt(47693);
        dest.writeTypedArray(remindList, flags);
        dest.writeInt(-1);
    }

    /**
     * Null or empty input gives null, not an empty array; null slots stay null, so [a, null]
     * becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(HUIPayRemindInfoDo[] array) {
        DPObject[] dpObjectArray;
        if (array != null && array.length != 0) {
            int size = array.length;
            dpObjectArray = new DPObject[size];
            for (int i = 0; i < size; i++) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            }
        } else {
            dpObjectArray = null;
        }
        return dpObjectArray;

    }

    public DPObject toDPObject() {
        // Keys are written capitalised ("IsPresent", "QueryDateTime", "RemindList"); the reminders
        // go through HUIPayMessageDo.toDPObjectArray, so an empty list becomes a null "RemindList"
        // value.
        return new DPObject("HUIPayRemindInfoDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString("QueryDateTime", queryDateTime)
                .putArray("RemindList", HUIPayMessageDo.toDPObjectArray(remindList))
                .generate();
    }

    /**
     * Fields start non-null: an empty string and a zero-length array rather than null.
     */
    public HUIPayRemindInfoDo() {
        this.isPresent = true;
        this.queryDateTime = "";
        this.remindList = new HUIPayMessageDo[0];
    }

    public HUIPayRemindInfoDo(boolean present, int i) {
        this.isPresent = present;
        this.queryDateTime = "";
        this.remindList = new HUIPayMessageDo[0];
    }

    /**
     * Used by DECODER for any type code other than 25101, giving an object marked not present with
     * the same empty defaults.
     */
    public HUIPayRemindInfoDo(boolean present) {
        this.isPresent = present;
        this.queryDateTime = "";
        this.remindList = new HUIPayMessageDo[0];
    }
}
