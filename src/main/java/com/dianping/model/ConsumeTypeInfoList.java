/*
 * Holds an array of ConsumeTypeInfo read from a keyed Unarchiver stream, and carries that array
 * across Android Parcels. DECODER builds an empty instance for the one type code it accepts, and
 * decode then fills list from the stream. CREATOR and writeToParcel copy the same array into and
 * out of a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeTypeInfoList implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeTypeInfoList> DECODER = new DecodingFactory<ConsumeTypeInfoList>() {

        @Override
        public ConsumeTypeInfoList[] createArray(int size) {
            return new ConsumeTypeInfoList[size];
        }

        @Override
        public ConsumeTypeInfoList createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 12152) {
                return new ConsumeTypeInfoList();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeTypeInfoList> CREATOR = new Parcelable.Creator<ConsumeTypeInfoList>() {

        @Override
        public ConsumeTypeInfoList createFromParcel(Parcel source) {
            return new ConsumeTypeInfoList(source);
        }

        @Override
        public ConsumeTypeInfoList[] newArray(int size) {
            return new ConsumeTypeInfoList[size];
        }
    };
    public ConsumeTypeInfo[] list;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Keys are read until one is zero or negative. If the list key appears twice, the
            // later array replaces the earlier one. If it never appears, list stays null on a
            // fresh instance.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 9370:
                    list = unarchiver.readArray(ConsumeTypeInfo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray also accepts a null list, and the private constructor gets null back
        // from createTypedArray.
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeTypeInfoList() {
    }

    private ConsumeTypeInfoList(Parcel in) {
        list = in.createTypedArray(ConsumeTypeInfo.CREATOR);
    }
}
