/*
 * Holds a titleName string, an isEnd flag, a nextStartIndex integer and an array of
 * ConsumeDealListItem, filled from an archive stream or from a Parcel. Its decode shares the
 * isEnd, list and nextStartIndex hashes with ConsumeDailyList and adds one more hash for
 * titleName. The Parcel layout is positional: titleName, nextStartIndex, isEnd as 1 or 0, then the
 * typed array. The private constructor reads them back in that order, and each element's layout is
 * set by ConsumeDealListItem.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeDealList implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeDealList> DECODER = new DecodingFactory<ConsumeDealList>() {

        public ConsumeDealList[] createArray(int size) {
            return new ConsumeDealList[size];
        }

        public ConsumeDealList createInstance(int type) {
            // Only type 29339 produces an instance; every other type gives null.
            switch (type) {
                case 29339:
                    return new ConsumeDealList();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeDealList> CREATOR = new Creator<ConsumeDealList>() {

        public ConsumeDealList createFromParcel(Parcel source) {
            return new ConsumeDealList(source);
        }

        public ConsumeDealList[] newArray(int size) {
            return new ConsumeDealList[size];
        }
    };

    public boolean isEnd;

    public int nextStartIndex;

    public ConsumeDealListItem[] list;

    public String titleName;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 3851:
                    isEnd = u.readBoolean();
                    break;
                case 9370:
                    // Each list element is decoded through ConsumeDealListItem.DECODER, and the
                    // result replaces any earlier list.
                    list = u.readArray(ConsumeDealListItem.DECODER);
                    break;
                case 22275:
                    nextStartIndex = u.readInt();
                    break;
                case 48321:
                    titleName = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the private constructor field for field. nextStartIndex and
        // isEnd are both ints, so swapping them on one side only would go unnoticed.
        out.writeString(titleName);
        out.writeInt(nextStartIndex);
        out.writeInt(isEnd ? 1 : 0);
        out.writeTypedArray(list, flags);
    }

    /**
     * Leaves titleName and list null, isEnd false and nextStartIndex 0 until decode or a caller
     * sets them.
     */
    public ConsumeDealList() {
    }

    private ConsumeDealList(Parcel in) {
        titleName = in.readString();
        nextStartIndex = in.readInt();
        isEnd = (in.readInt() == 1);
        // Uses ConsumeDealListItem.CREATOR, so each element is read back with the layout its
        // writeToParcel wrote.
        list = in.createTypedArray(ConsumeDealListItem.CREATOR);
    }
}
