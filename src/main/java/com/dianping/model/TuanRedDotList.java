/*
 * Holds a decoded array of TuanRedDot entries and moves it between two formats. decode fills the
 * array from an Unarchiver stream, while writeToParcel and the private Parcel constructor carry it
 * across Android parcels. DECODER builds an empty instance only for type code 47668, and decode is
 * then called to populate it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanRedDotList implements Parcelable, com.dianping.archive.Decoding
{
    public TuanRedDot[] list;
    /**
     * createInstance returns null for any other code, so the archive layer gets no instance for a
     * mismatched type.
     */
    public static final DecodingFactory<TuanRedDotList> DECODER = new DecodingFactory<TuanRedDotList>() {
        public TuanRedDotList[] createArray(int length) {
            return new TuanRedDotList[length];
        }

        public TuanRedDotList createInstance(int hash16) {
            if (hash16 == 47668)
                return new TuanRedDotList();
            return null;
        }
    };
    public static final android.os.Parcelable.Creator<TuanRedDotList> CREATOR = new android.os.Parcelable.Creator<TuanRedDotList>() {
        public TuanRedDotList createFromParcel(Parcel in) {
            return new TuanRedDotList(in);
        }

        public TuanRedDotList[] newArray(int size) {
            return new TuanRedDotList[size];
        }
    };

    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            // Only member 9370 is kept. Every other member is consumed with skipAnyObject, so the
            // next readMemberHash16 starts at a member boundary.
            switch (hash16) {
                case 9370:
                    list = unarchiver.readArray(TuanRedDot.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
        while (true);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(list, flags);
    }

    public TuanRedDotList()
    {
    }

    private TuanRedDotList(Parcel in)
    {
        list = in.createTypedArray(TuanRedDot.CREATOR);
    }
}
