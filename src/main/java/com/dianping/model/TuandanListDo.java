/*
 * Holds an array of TuandanDetail items with an isEnd flag and a nextStartIndex int, decoded from
 * an Unarchiver stream or carried through a Parcel. It uses the same member codes and parcel
 * layout as TuanSettleGroupDetailRes and differs only in element type, whose DECODER and CREATOR
 * it borrows for the list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuandanListDo implements Parcelable, com.dianping.archive.Decoding
{
    public TuandanDetail[] list;
    public boolean isEnd;
    public int nextStartIndex;
    /**
     * Only type code 26337 yields an instance; any other code yields null.
     */
    public static final DecodingFactory<TuandanListDo> DECODER = new DecodingFactory<TuandanListDo>() {
        public TuandanListDo[] createArray(int length) {
            return new TuandanListDo[length];
        }

        public TuandanListDo createInstance(int hash16) {
            if (hash16 == 26337)
                return new TuandanListDo();
            return null;
        }
    };
    public static final android.os.Parcelable.Creator<TuandanListDo> CREATOR = new android.os.Parcelable.Creator<TuandanListDo>() {
        public TuandanListDo createFromParcel(Parcel in) {
            return new TuandanListDo(in);
        }

        public TuandanListDo[] newArray(int size) {
            return new TuandanListDo[size];
        }
    };

    /**
     * Reads member codes until one is zero or negative. Unknown codes are skipped so later members
     * still line up.
     */
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            switch (hash16) {
                case 3851:
                    isEnd = unarchiver.readBoolean();
                    break;
                case 9370:
                    list = unarchiver.readArray(TuandanDetail.DECODER);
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
     * The order isEnd, nextStartIndex, list must match the private constructor exactly, since the
     * parcel carries no field names.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        out.writeTypedArray(list, flags);
    }

    public TuandanListDo()
    {
    }

    private TuandanListDo(Parcel in)
    {
        // Any stored int other than 1 leaves isEnd false.
        boolean value = false;
        if (in.readInt() == 1)
            value = true;
        isEnd = value;
        nextStartIndex = in.readInt();
        list = in.createTypedArray(TuandanDetail.CREATOR);
    }
}
