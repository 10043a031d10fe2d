/*
 * Wraps one page of MPShop entries with paging markers, decoded from the archive stream or passed
 * through a Parcel. decode reads the isEnd flag, the next start index and the array, and hands
 * each element to MPShop.DECODER. The parcel path mirrors this, using MPShop.CREATOR for the
 * elements.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MPShopList implements Parcelable, Decoding {
    public static final DecodingFactory<MPShopList> DECODER = new DecodingFactory<MPShopList>() {
        @Override
        public MPShopList[] createArray(int size) {
            return new MPShopList[size];
        }

        @Override
        public MPShopList createInstance(int type) {
            if (type == 4556) {
                return new MPShopList();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MPShopList> CREATOR = new Parcelable.Creator<MPShopList>() {
        @Override
        public MPShopList[] newArray(int size) {
            return new MPShopList[size];
        }

        @Override
        public MPShopList createFromParcel(Parcel source) {
            return new MPShopList(source);
        }
    };

    public boolean          isEnd;
    public int              nextStartIndex;
    public MPShop[]         list;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 3851:
                this.isEnd = arg.readBoolean();
                break;
            // The array is decoded element by element through MPShop.DECODER, so MPShop.decode
            // runs once for each element.
            case 9370:
                this.list = arg.readArray(MPShop.DECODER);
                break;
            case 22275:
                this.nextStartIndex = arg.readInt();
                break;
            default:
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * The boolean is written as the int 1 or 0 and read back as == 1, so any other int read back
     * becomes false.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        // writeTypedArray records a null array as well as the length, so a null list survives the
        // round trip as null rather than as an empty array.
        out.writeTypedArray(this.list, flags);
    }

    public int describeContents() {
        return 0;
    }

    public MPShopList() {
    }

    /**
     * Reads isEnd, then nextStartIndex, then list, in the same order writeToParcel wrote them.
     */
    private MPShopList(Parcel in) {
        this.isEnd = in.readInt() == 1;
        this.nextStartIndex = in.readInt();
        this.list = in.createTypedArray(MPShop.CREATOR);
    }
}
