/*
 * Holds one page of ManagedShopAccountDo entries plus paging markers, decoded from the archive
 * stream or passed in a Parcel. decode hands each array element to ManagedShopAccountDo.DECODER.
 * The parcel path uses ManagedShopAccountDo.CREATOR for the elements.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ManagedShopAccountDoList implements Parcelable, Decoding {
    public static final DecodingFactory<ManagedShopAccountDoList> DECODER = new DecodingFactory<ManagedShopAccountDoList>() {
        @Override
        public ManagedShopAccountDoList[] createArray(int size) {
            return new ManagedShopAccountDoList[size];
        }

        @Override
        public ManagedShopAccountDoList createInstance(int type) {
            if (type == 16423) {
                return new ManagedShopAccountDoList();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<ManagedShopAccountDoList> CREATOR = new Parcelable.Creator<ManagedShopAccountDoList>() {
        @Override
        public ManagedShopAccountDoList[] newArray(int size) {
            return new ManagedShopAccountDoList[size];
        }

        @Override
        public ManagedShopAccountDoList createFromParcel(Parcel source) {
            return new ManagedShopAccountDoList(source);
        }
    };

    public int              nextStartIndex;
    public boolean          isEnd;
    public ManagedShopAccountDo[] list;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            // These three hashes are the same ones MPShopList maps to isEnd, list and
            // nextStartIndex.
            case 3851:
                this.isEnd = arg.readBoolean();
                break;
            case 9370:
                this.list = arg.readArray(ManagedShopAccountDo.DECODER);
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
     * Unlike MPShopList, this class writes nextStartIndex before isEnd. Each class only has to
     * agree with its own constructor, so parcels of the two list types are not interchangeable.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.nextStartIndex);
        out.writeInt(this.isEnd ? 1 : 0);
        // Each element is written with its own writeToParcel, and a null list round-trips as null.
        out.writeTypedArray(this.list, flags);
    }

    public int describeContents() {
        return 0;
    }

    public ManagedShopAccountDoList() {
    }

    private ManagedShopAccountDoList(Parcel in) {
        this.nextStartIndex = in.readInt();
        this.isEnd = in.readInt() == 1;
        this.list = in.createTypedArray(ManagedShopAccountDo.CREATOR);
    }
}
