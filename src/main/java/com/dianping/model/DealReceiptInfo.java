/*
 * Groups an int array of receipt ids, verified and total receipt counts, and one nested
 * MPSimpleDealInfo, and fills them from an Unarchiver stream or a Parcel. decode sends each member
 * key to a plain int read, an int array read or a nested object read. writeToParcel writes the two
 * counts, then the id array, then the nested object, and the private constructor reads them back
 * in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealReceiptInfo implements Parcelable, Decoding {
    public static final DecodingFactory<DealReceiptInfo> DECODER = new DecodingFactory<DealReceiptInfo>() {
        public DealReceiptInfo[] createArray(int size) {
            return new DealReceiptInfo[size];
        }

        public DealReceiptInfo createInstance(int type) {
            // Returns null unless the type code matches this class.
            return 25377 == type ? new DealReceiptInfo() : null;
        }
    };
    public static final Creator<DealReceiptInfo> CREATOR = new Creator<DealReceiptInfo>() {
        public DealReceiptInfo createFromParcel(Parcel source) {
            return new DealReceiptInfo(source);
        }

        public DealReceiptInfo[] newArray(int size) {
            return new DealReceiptInfo[size];
        }
    };
    public int[] receiptIdList;
    public MPSimpleDealInfo simpleDealInfo;
    public int totalReceiptCount;
    public int verifyReceiptCount;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 4361:
                    // The ids arrive as a plain int array. writeIntArray and createIntArray carry
                    // it across a Parcel together with its length, and null stays null.
                    this.receiptIdList = decoder.readIntArray();
                    break;
                case 26303:
                    // A single nested object, decoded by MPSimpleDealInfo.DECODER rather than read
                    // as an array.
                    this.simpleDealInfo = decoder.readObject(MPSimpleDealInfo.DECODER);
                    break;
                case 42570:
                    this.verifyReceiptCount = decoder.readInt();
                    break;
                case 53975:
                    this.totalReceiptCount = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.verifyReceiptCount);
        dest.writeInt(this.totalReceiptCount);
        dest.writeIntArray(this.receiptIdList);
        // The nested object goes last, through writeParcelable, which stores its class with it so
        // readParcelable can rebuild it.
        dest.writeParcelable(this.simpleDealInfo, flags);
    }

    public DealReceiptInfo() {}

    private DealReceiptInfo(Parcel source) {
        this.verifyReceiptCount = source.readInt();
        this.totalReceiptCount = source.readInt();
        this.receiptIdList = source.createIntArray();
        // readParcelable gets a SingleClassLoader made from MPSimpleDealInfo.class, and its result
        // is cast to MPSimpleDealInfo. A null simpleDealInfo written by writeParcelable reads back
        // as null.
        this.simpleDealInfo = (MPSimpleDealInfo) source.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
    }
}
