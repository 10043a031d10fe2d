/*
 * Holds an array of BankcardItem entries together with a boolean isEnd and an int nextStartIndex,
 * decoded from the archive stream or carried through a Parcel. List elements go through
 * BankcardItem.DECODER when decoding and through BankcardItem.CREATOR when read from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BankcardList implements Parcelable, Decoding {

    public static final DecodingFactory<BankcardList> DECODER = new DecodingFactory<BankcardList>() {
        public BankcardList[] createArray(int size) {
            return (new BankcardList[size]);
        }

        // Only type code 41009 produces an instance; any other code returns null.
        public BankcardList createInstance(int type) {
            switch (type) {
                case 41009:
                    return new BankcardList();
                default:
                    return null;
            }
        }
    };

    public static final Creator<BankcardList> CREATOR = new Creator<BankcardList>() {
        @Override
        public BankcardList createFromParcel(Parcel source) {
            return new BankcardList(source);
        }

        @Override
        public BankcardList[] newArray(int size) {
            return new BankcardList[size];
        }
    };

    public BankcardItem[] list;

    public boolean isEnd;

    public int nextStartIndex;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key/value pairs until a key of zero or less; absent fields stay null, false or 0,
        // and unknown keys have their value skipped.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 9370:
                    // Each element is created and filled by BankcardItem.DECODER.
                    list = decoder.readArray(BankcardItem.DECODER);
                    break;
                case 3851:
                    isEnd = decoder.readBoolean();
                    break;
                case 22275:
                    nextStartIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public BankcardList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeTypedArray(list, flag);
        // The boolean goes out as 1 or 0, and the constructor treats only 1 as true.
        parcel.writeInt(isEnd ? 1 : 0);
        parcel.writeInt(nextStartIndex);
    }

    private BankcardList(Parcel source) {
        // createTypedArray rebuilds each element with BankcardItem.CREATOR; a null list, written
        // as a -1 length, comes back as null.
        list = source.createTypedArray(BankcardItem.CREATOR);
        isEnd = source.readInt() == 1;
        nextStartIndex = source.readInt();
    }
}
