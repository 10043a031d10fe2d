/*
 * Holds an isEnd flag, a nextStartIndex integer and an array of ConsumeDailyListItem, filled from
 * an archive stream or from a Parcel. The Parcel layout is positional: nextStartIndex, then isEnd
 * as 1 or 0, then the typed array. The private constructor reads these back in exactly that order.
 * The layout of each element is handled by ConsumeDailyListItem.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeDailyList implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeDailyList> DECODER = new DecodingFactory<ConsumeDailyList>() {

        public ConsumeDailyList[] createArray(int size) {
            return new ConsumeDailyList[size];
        }

        public ConsumeDailyList createInstance(int type) {
            // Only type 56786 produces an instance; every other type gives null.
            switch (type) {
                case 56786:
                    return new ConsumeDailyList();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeDailyList> CREATOR = new Creator<ConsumeDailyList>() {

        public ConsumeDailyList createFromParcel(Parcel source) {
            return new ConsumeDailyList(source);
        }

        public ConsumeDailyList[] newArray(int size) {
            return new ConsumeDailyList[size];
        }
    };

    public boolean isEnd;

    public int nextStartIndex;

    public ConsumeDailyListItem[] list;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            // The list is decoded element by element through ConsumeDailyListItem.DECODER; other
            // hashes are skipped, and a hash of zero or below ends the loop.
            switch (i) {
                case 3851:
                    isEnd = u.readBoolean();
                    break;
                case 9370:
                    list = u.readArray(ConsumeDailyListItem.DECODER);
                    break;
                case 22275:
                    nextStartIndex = u.readInt();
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
    public void writeToParcel(android.os.Parcel out, int flags) {
        // Changing this order without changing the private constructor would feed the isEnd int
        // into nextStartIndex and the other way round, since both are written as ints.
        out.writeInt(nextStartIndex);
        out.writeInt(isEnd ? 1 : 0);
        out.writeTypedArray(list, flags);
    }

    /**
     * Leaves isEnd false, nextStartIndex 0 and list null until decode or a caller sets them.
     */
    public ConsumeDailyList() {
    }

    private ConsumeDailyList(Parcel in) {
        nextStartIndex = in.readInt();
        isEnd = (in.readInt() == 1);
        // A null list written by writeTypedArray comes back as null here, not as an empty array.
        list = in.createTypedArray(ConsumeDailyListItem.CREATOR);
    }
}
