/*
 * Wraps an array of DealGroupSaleDo together with an isEnd flag and a nextStartIndex, decoding
 * them from an Unarchiver stream and passing them across a Parcel. The array is decoded through
 * DealGroupSaleDo.DECODER and parceled as a typed array that the private constructor rebuilds with
 * DealGroupSaleDo.CREATOR, after the two scalars.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupSaleDoList implements Parcelable, Decoding {
    public static final DecodingFactory<DealGroupSaleDoList> DECODER = new DecodingFactory<DealGroupSaleDoList>() {
        public DealGroupSaleDoList[] createArray(int size) {
            return new DealGroupSaleDoList[size];
        }

        public DealGroupSaleDoList createInstance(int type) {
            // Any other type code yields null.
            return 42652 == type ? new DealGroupSaleDoList() : null;
        }
    };
    public static final Creator<DealGroupSaleDoList> CREATOR = new Creator<DealGroupSaleDoList>() {
        public DealGroupSaleDoList createFromParcel(Parcel source) {
            return new DealGroupSaleDoList(source);
        }

        public DealGroupSaleDoList[] newArray(int size) {
            return new DealGroupSaleDoList[size];
        }
    };
    public boolean isEnd;
    public DealGroupSaleDo[] list;
    public int nextStartIndex;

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
                case 3851:
                    // The flag comes from the archive as a boolean, unlike the int flags in
                    // DealGroupSaleDo.
                    this.isEnd = decoder.readBoolean();
                    break;
                case 9370:
                    // Each element is built by DealGroupSaleDo.DECODER; if the key is absent, list
                    // stays null.
                    this.list = decoder.readArray(DealGroupSaleDo.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // isEnd is written as an int, 1 for true and 0 for false, and the constructor treats only
        // 1 as true.
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
        // The array goes last, after the two scalars, and createTypedArray reads it last too; a
        // null list comes back null.
        dest.writeTypedArray(this.list, flags);
    }

    public DealGroupSaleDoList() {}

    private DealGroupSaleDoList(Parcel source) {
        this.isEnd = source.readInt() == 1;
        this.nextStartIndex = source.readInt();
        this.list = source.createTypedArray(DealGroupSaleDo.CREATOR);
    }
}
