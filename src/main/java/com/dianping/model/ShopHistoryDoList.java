/*
 * Wraps an array of ShopHistoryDo, filling it from a keyed archive in decode or from a Parcel
 * where the array is the only content. ShopDetailDo decodes this class under the member key 62287,
 * the same number this DECODER accepts as its type tag.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopHistoryDoList implements Parcelable, Decoding {
    public static final DecodingFactory<ShopHistoryDoList> DECODER = new DecodingFactory<ShopHistoryDoList>() {
        public ShopHistoryDoList[] createArray(int size) {
            return new ShopHistoryDoList[size];
        }

        public ShopHistoryDoList createInstance(int type) {
            // Only the type tag 62287 yields an instance; other tags give null.
            return type == 62287 ? new ShopHistoryDoList() : null;
        }
    };
    public static final Creator<ShopHistoryDoList> CREATOR = new Creator<ShopHistoryDoList>() {
        public ShopHistoryDoList createFromParcel(Parcel parcel) {
            return new ShopHistoryDoList(parcel);
        }

        public ShopHistoryDoList[] newArray(int size) {
            return new ShopHistoryDoList[size];
        }
    };
    public ShopHistoryDo[] list;

    /**
     * Key 9370 reads the array through ShopHistoryDo.DECODER; other keys are skipped, and a key of
     * zero or less ends the loop, leaving list null if 9370 never came.
     */
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int type = archiver.readMemberHash16();
            if (type > 0) {
                switch (type) {
                    case 9370:
                        this.list = archiver.readArray(ShopHistoryDo.DECODER);
                        break;
                    default:
                        archiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Must match createTypedArray in the Parcel constructor
        parcel.writeTypedArray(this.list, flags);
    }

    public ShopHistoryDoList() {

    }

    /**
     * Each element is rebuilt by ShopHistoryDo's positional Parcel constructor through its
     * CREATOR.
     */
    private ShopHistoryDoList(Parcel parcel) {
        this.list = parcel.createTypedArray(ShopHistoryDo.CREATOR);
    }

}
