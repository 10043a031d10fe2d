/*
 * Carries three arrays of IMTimeData under weekday, specialday and holiday, and moves them between
 * the archive stream, a Parcel, a DPObject and JSON. It arranges the three arrays itself and
 * leaves each element to IMTimeData's DECODER, CREATOR or toDPObjectArray. IMServiceTime reads it
 * as its data member.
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

public class IMServiceTimeCore implements Parcelable, Decoding {
    public static final DecodingFactory<IMServiceTimeCore> DECODER = new DecodingFactory<IMServiceTimeCore>() {
        @Override
        public IMServiceTimeCore[] createArray(int size) {
            return new IMServiceTimeCore[size];
        }

        @Override
        public IMServiceTimeCore createInstance(int type) {
            if (type == 56190) {
                return new IMServiceTimeCore();
            }
            return null;
        }
    };
    public static final Creator<IMServiceTimeCore> CREATOR = new Creator<IMServiceTimeCore>() {
        @Override
        public IMServiceTimeCore createFromParcel(Parcel parcel) {
            return new IMServiceTimeCore(parcel);
        }

        @Override
        public IMServiceTimeCore[] newArray(int size) {
            return new IMServiceTimeCore[size];
        }
    };
    @SerializedName("weekday")
    public IMTimeData[] weekday;
    @SerializedName("specialday")
    public IMTimeData[] specialday;
    @SerializedName("holiday")
    public IMTimeData[] holiday;

    public IMServiceTimeCore() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Each of the three known keys fills its array through readArray with IMTimeData.DECODER.
        // A key seen twice overwrites the earlier array, and any other key is skipped.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 9736:
                    this.weekday = decoder.readArray(IMTimeData.DECODER);
                    break;
                case 26957:
                    this.holiday = decoder.readArray(IMTimeData.DECODER);
                    break;
                case 39111:
                    this.specialday = decoder.readArray(IMTimeData.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The arrays go out as specialday, holiday, weekday. writeTypedArray records a null array
        // as length -1, so the reader's createTypedArray gives back null rather than an empty
        // array.
        dest.writeInt(39111);
        dest.writeTypedArray(this.specialday, flags);
        dest.writeInt(26957);
        dest.writeTypedArray(this.holiday, flags);
        dest.writeInt(9736);
        dest.writeTypedArray(this.weekday, flags);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private IMServiceTimeCore(Parcel parcel) {
        // Reads a tag and then its array until the -1 end marker. Because dispatch is by tag, the
        // order in writeToParcel can change as long as both sides keep the same tags.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 9736:
                    this.weekday = parcel.createTypedArray(IMTimeData.CREATOR);
                    break;
                case 26957:
                    this.holiday = parcel.createTypedArray(IMTimeData.CREATOR);
                    break;
                case 39111:
                    this.specialday = parcel.createTypedArray(IMTimeData.CREATOR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null or zero-length input yields null. Otherwise each slot is converted, or left null where
     * the element is null.
     */
    public static DPObject[] toDPObjectArray(IMServiceTimeCore[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    public DPObject toDPObject() {
        // Each array passes through IMTimeData.toDPObjectArray, so an empty array is stored
        // exactly like a missing one, as null.
        return new DPObject("IMServiceTimeCore").edit().putArray("specialday", IMTimeData.toDPObjectArray(this.specialday)).putArray("holiday", IMTimeData.toDPObjectArray(this.holiday)).putArray("weekday", IMTimeData.toDPObjectArray(this.weekday)).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
