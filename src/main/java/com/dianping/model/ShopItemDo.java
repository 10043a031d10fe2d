/*
 * Holds a shop name and id, which decode fills from an archive stream and the Parcel pair copies
 * across an Android Parcel. Unlike the keyed models, the parcel form here has no keys:
 * writeToParcel writes shopName then shopId, and the private Parcel constructor reads them back in
 * that same order, so the two must change together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopItemDo implements Parcelable, Decoding {

    public static final DecodingFactory<ShopItemDo> DECODER = new DecodingFactory<ShopItemDo>() {
        @Override
        public ShopItemDo[] createArray(int size) {
            return new ShopItemDo[size];
        }

        @Override
        public ShopItemDo createInstance(int type) {
            // Only type 16297 yields an instance; any other type yields null, not an empty object.
            return (type == 16297) ? new ShopItemDo() : null;
        }
    };

    public static final Parcelable.Creator<ShopItemDo> CREATOR = new Parcelable.Creator<ShopItemDo>() {
        @Override
        public ShopItemDo createFromParcel(Parcel parcel) {
            return new ShopItemDo(parcel);
        }

        @Override
        public ShopItemDo[] newArray(int size) {
            return new ShopItemDo[size];
        }
    };
    public String shopName;
    public String shopId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int mask;
        // Reads member keys until one is zero or negative; each key chooses which field the value
        // that follows it fills.
        while ((mask = decoder.readMemberHash16()) > 0) {
            switch (mask) {
                case 11651:
                    shopName = decoder.readString();
                    break;
                case 31070:
                    shopId = decoder.readString();
                    break;
                default:
                    // A value under a key with no case is skipped whole, so the next read starts
                    // at a key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    private ShopItemDo(Parcel parcel) {
        shopName = parcel.readString();
        shopId = parcel.readString();
    }

    public ShopItemDo() {

    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(shopName);
        parcel.writeString(shopId);
    }
}
