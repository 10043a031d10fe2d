/*
 * Holds a date string and a consumedNum integer, filled from an archive stream by decode or from a
 * Parcel. The Parcel form writes consumedNum and then date, and the private constructor reads them
 * in that same order. The member hashes used for date and consumedNum are the same values that
 * other classes in this package use for their members of the same names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeDailyListItem implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeDailyListItem> DECODER = new DecodingFactory<ConsumeDailyListItem>() {

        public ConsumeDailyListItem[] createArray(int size) {
            return new ConsumeDailyListItem[size];
        }

        public ConsumeDailyListItem createInstance(int type) {
            // Only type 16279 produces an instance; every other type gives null.
            switch (type) {
                case 16279:
                    return new ConsumeDailyListItem();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeDailyListItem> CREATOR = new Creator<ConsumeDailyListItem>() {

        public ConsumeDailyListItem createFromParcel(Parcel source) {
            return new ConsumeDailyListItem(source);
        }

        public ConsumeDailyListItem[] newArray(int size) {
            return new ConsumeDailyListItem[size];
        }
    };

    public String date;

    public int consumedNum;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            // Only the date and consumedNum hashes are kept; anything else is skipped, and a hash
            // of zero or below ends the object.
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 25582:
                    date = u.readString();
                    break;
                case 56934:
                    consumedNum = u.readInt();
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
        // The int goes first and the string second; the private constructor has to follow this
        // order, because a Parcel read does not check the type it reads.
        out.writeInt(consumedNum);
        out.writeString(date);
    }

    /**
     * Leaves date null and consumedNum 0 until decode or a caller sets them.
     */
    public ConsumeDailyListItem() {
    }

    private ConsumeDailyListItem(Parcel in) {
        consumedNum = in.readInt();
        date = in.readString();
    }
}
