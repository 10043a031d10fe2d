/*
 * Holds four long time values that bound when a round can be bought and when it can be received.
 * decode fills them from an Unarchiver, reading each with readDate under its own 16-bit member
 * key. writeToParcel and the private Parcel constructor copy the four longs through an Android
 * Parcel. DECODER and CREATOR give the archive reader and the Parcel framework their way to build
 * instances and arrays.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SequenceTimeItem implements Parcelable, Decoding {

    public static final DecodingFactory<SequenceTimeItem> DECODER = new DecodingFactory<SequenceTimeItem>() {
        @Override
        public SequenceTimeItem[] createArray(int size) {
            return new SequenceTimeItem[size];
        }

        @Override
        public SequenceTimeItem createInstance(int type) {
            // Only type code 0x2fe9 yields an instance; others return null.
            if (type == 0x2fe9) {
                return new SequenceTimeItem();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SequenceTimeItem> CREATOR = new Parcelable.Creator<SequenceTimeItem>() {
        @Override
        public SequenceTimeItem createFromParcel(Parcel source) {
            return new SequenceTimeItem(source);
        }

        @Override
        public SequenceTimeItem[] newArray(int size) {
            return new SequenceTimeItem[size];
        }
    };

    /**
     *[本场次最迟领取日期]
     */
    public long avaliableReceiptEndDate;

    /**
     *[本场次最早领取日期]
     */
    public long avaliableReceiptBeginDate;

    /**
     *[本场次最晚购买日期]
     */
    public long avaliableSaleEndDate;

    /**
     *[本场次最早购买日期]
     */
    public long avaliableSaleBeginDate;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SequenceTimeItem(Parcel in) {
        // Reads four longs in the order writeToParcel writes them: receipt end, receipt begin,
        // sale end, sale begin. Because all four share one type, swapping two lines here would
        // silently swap two dates instead of failing.
        this.avaliableReceiptEndDate = in.readLong();
        this.avaliableReceiptBeginDate = in.readLong();
        this.avaliableSaleEndDate = in.readLong();
        this.avaliableSaleBeginDate = in.readLong();
    }

    public SequenceTimeItem() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Reads keys until one is zero or less. A date whose key is absent stays 0L, and nothing
        // checks that a begin value comes before its end value.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0xcc5c: {
                    this.avaliableReceiptEndDate = archiver.readDate();
                    continue;
                }
                case 0x84b6: {
                    this.avaliableReceiptBeginDate = archiver.readDate();
                    continue;
                }
                case 0x0b3f: {
                    this.avaliableSaleEndDate = archiver.readDate();
                    continue;
                }
                case 0xcb51: {
                    this.avaliableSaleBeginDate = archiver.readDate();
                    continue;
                }
                // Unmatched keys go to skipAnyObject so decoding continues with the next member.
                default: {
                    archiver.skipAnyObject();
                    continue;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor; a mismatch yields wrong values, not an
        // exception.
        out.writeLong(this.avaliableReceiptEndDate);
        out.writeLong(this.avaliableReceiptBeginDate);
        out.writeLong(this.avaliableSaleEndDate);
        out.writeLong(this.avaliableSaleBeginDate);
    }

}
