/*
 * Wraps one page of KtvSettleGroupDetailDo results with a paging cursor (nextStartIndex) and an
 * end flag. decode fills it from keyed Unarchiver members. It uses the same member keys for list,
 * nextStartIndex and isEnd as KtvOrderListRes, but with a different element decoder. Parcel
 * transport writes isEnd, then nextStartIndex, then the list, and the private constructor reads
 * them in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvSettleGroupDetailRes implements Parcelable, Decoding {

    /**
     * Builds an object only for type key 3145 and returns null for any other key.
     */
    public static final DecodingFactory<KtvSettleGroupDetailRes> DECODER = new DecodingFactory<KtvSettleGroupDetailRes>() {
        public KtvSettleGroupDetailRes[] createArray(int size) {
            return new KtvSettleGroupDetailRes[size];
        }

        public KtvSettleGroupDetailRes createInstance(int hash16) {
            switch (hash16) {
                case 3145: {
                    return new KtvSettleGroupDetailRes();
                }
                default: {
                    return null;
                }
            }
        }
    };
    public static final Creator<KtvSettleGroupDetailRes> CREATOR = new Creator<KtvSettleGroupDetailRes>() {
        public KtvSettleGroupDetailRes createFromParcel(Parcel source) {
            return new KtvSettleGroupDetailRes(source);
        }

        public KtvSettleGroupDetailRes[] newArray(int size) {
            return new KtvSettleGroupDetailRes[size];
        }
    };
    public KtvSettleGroupDetailDo[] list;
    public boolean isEnd;
    public int nextStartIndex;

    /**
     * Stops at the first non-positive key. Key 9370 reads an array whose elements are created
     * through KtvSettleGroupDetailDo.DECODER. Unrecognised members are skipped, and omitted
     * members leave list null, isEnd false and nextStartIndex 0.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey <= 0) {
                break;
            }
            switch (memberKey) {
                case 9370: {
                    list = decoder.readArray(KtvSettleGroupDetailDo.DECODER);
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
     * This order differs from KtvOrderListRes, where the list comes first. Only the pairing with
     * this class's own constructor matters.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isEnd ? 1 : 0);
        dest.writeInt(nextStartIndex);
        dest.writeTypedArray(list, flags);
    }

    public int describeContents() {
        return 0;
    }

    public KtvSettleGroupDetailRes() {
    }

    private KtvSettleGroupDetailRes(Parcel source) {
        // The boolean is restored from the int written by writeToParcel, so 1 becomes true and
        // anything else false.
        this.isEnd = source.readInt() == 1;
        this.nextStartIndex = source.readInt();
        // Elements are rebuilt with KtvSettleGroupDetailDo.CREATOR, and a null list written
        // earlier comes back as null.
        this.list = source.createTypedArray(KtvSettleGroupDetailDo.CREATOR);
    }
}
