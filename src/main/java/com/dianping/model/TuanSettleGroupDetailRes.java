/*
 * Wraps an array of TuanSettleGroupDetailDo rows together with an isEnd flag and a nextStartIndex
 * int, decoded from an Unarchiver stream or passed through a Parcel. The list is decoded element
 * by element through TuanSettleGroupDetailDo.DECODER and parcelled through its CREATOR, so the
 * formats of both classes must stay in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanSettleGroupDetailRes implements Parcelable, com.dianping.archive.Decoding
{
    public boolean isEnd;
    public int nextStartIndex;
    public TuanSettleGroupDetailDo[] list;
    public static final DecodingFactory<TuanSettleGroupDetailRes> DECODER = new DecodingFactory<TuanSettleGroupDetailRes>() {
        public TuanSettleGroupDetailRes[] createArray(int length) {
            return new TuanSettleGroupDetailRes[length];
        }

        public TuanSettleGroupDetailRes createInstance(int hash16) {
            if (hash16 == 123)
                return new TuanSettleGroupDetailRes();
            return null;
        }
    };
    public static final android.os.Parcelable.Creator<TuanSettleGroupDetailRes> CREATOR = new android.os.Parcelable.Creator<TuanSettleGroupDetailRes>() {
        public TuanSettleGroupDetailRes createFromParcel(Parcel in) {
            return new TuanSettleGroupDetailRes(in);
        }

        public TuanSettleGroupDetailRes[] newArray(int size) {
            return new TuanSettleGroupDetailRes[size];
        }
    };

    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            // Member codes 3851, 9370 and 22275 are the same ones TuandanListDo uses for its
            // isEnd, list and nextStartIndex fields.
            switch (hash16) {
                case 3851:
                    isEnd = unarchiver.readBoolean();
                    break;
                case 9370:
                    // Element construction is delegated to TuanSettleGroupDetailDo.DECODER.
                    list = unarchiver.readArray(TuanSettleGroupDetailDo.DECODER);
                    break;
                case 22275:
                    nextStartIndex = unarchiver.readInt();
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

    /**
     * The typed array goes last. Android's writeTypedArray records a null array as length -1, so
     * createTypedArray can return null again on the reading side.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        out.writeTypedArray(list, flags);
    }

    public TuanSettleGroupDetailRes()
    {
    }

    private TuanSettleGroupDetailRes(Parcel in)
    {
        // isEnd is restored as true only when the stored int is exactly 1.
        boolean value = false;
        if (in.readInt() == 1)
            value = true;
        isEnd = value;
        nextStartIndex = in.readInt();
        list = in.createTypedArray(TuanSettleGroupDetailDo.CREATOR);
    }
}
