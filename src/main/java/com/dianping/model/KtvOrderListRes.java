/*
 * Holds one page of order results: an array of KtvOrderArrayDo entries, a title, the start index
 * for the next request and an end flag. Values are filled by decode from an Unarchiver stream, or
 * rebuilt from a Parcel so the object can pass between Android components. writeToParcel and the
 * private Parcel constructor must read and write the same fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvOrderListRes implements Parcelable, Decoding {

    /**
     * Builds an instance only for the type key 62844 and returns null for any other key, so data
     * tagged as a different type produces no object here.
     */
    public static final DecodingFactory<KtvOrderListRes> DECODER = new DecodingFactory<KtvOrderListRes>() {
        public KtvOrderListRes[] createArray(int size) {
            return new KtvOrderListRes[size];
        }

        public KtvOrderListRes createInstance(int hash16) {
            switch (hash16) {
                case 62844: {
                    return new KtvOrderListRes();
                }
                default: {
                    return null;
                }
            }
        }
    };
    public static final Creator<KtvOrderListRes> CREATOR = new Creator<KtvOrderListRes>() {
        public KtvOrderListRes createFromParcel(Parcel source) {
            return new KtvOrderListRes(source);
        }

        public KtvOrderListRes[] newArray(int size) {
            return new KtvOrderListRes[size];
        }
    };
    public KtvOrderArrayDo[] list;
    public String title;
    public int nextStartIndex;
    public boolean isEnd;

    /**
     * Reads member keys until one is zero or negative. Each known key fills one field, and an
     * unknown key has its value skipped so the stream stays aligned. A field whose key never
     * appears keeps its current value.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey <= 0) {
                break;
            }
            switch (memberKey) {
                case 9370: {
                    // Each array element is built through KtvOrderArrayDo's own DECODER.
                    list = decoder.readArray(KtvOrderArrayDo.DECODER);
                    continue;
                }
                case 14057: {
                    title = decoder.readString();
                    continue;
                }
                case 22275: {
                    nextStartIndex = decoder.readInt();
                    continue;
                }
                case 3851: {
                    isEnd = decoder.readBoolean();
                    continue;
                }
                default: {
                    decoder.skipAnyObject();
                }
            }
        }
    }

    /**
     * Parcel values carry no tags, so this order (list, title, nextStartIndex, isEnd) must match
     * the private constructor exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(list, flags);
        dest.writeString(title);
        dest.writeInt(nextStartIndex);
        // Booleans travel as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(isEnd ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    public KtvOrderListRes() {
    }

    private KtvOrderListRes(Parcel source) {
        // createTypedArray returns null when a null list was written, so list can be null after
        // unparceling.
        this.list = source.createTypedArray(KtvOrderArrayDo.CREATOR);
        this.title = source.readString();
        this.nextStartIndex = source.readInt();
        this.isEnd = source.readInt() == 1;
    }
}
