/*
 * Records one shop history entry, a consume count, a date string and a shop id, read from a keyed
 * archive in decode or carried through a Parcel. The Parcel form holds no keys or end marker, so
 * writeToParcel and the private Parcel constructor must keep the same field order: consumeCount,
 * date, shopId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopHistoryDo implements Parcelable, Decoding {
    public static final DecodingFactory<ShopHistoryDo> DECODER = new DecodingFactory<ShopHistoryDo>() {
        public ShopHistoryDo[] createArray(int size) {
            return new ShopHistoryDo[size];
        }

        public ShopHistoryDo createInstance(int type) {
            // Only the type tag 17397 gives an instance; every other tag gives null.
            return type == 17397 ? new ShopHistoryDo() : null;
        }
    };
    public static final Creator<ShopHistoryDo> CREATOR = new Creator<ShopHistoryDo>() {
        public ShopHistoryDo createFromParcel(Parcel parcel) {
            return new ShopHistoryDo(parcel);
        }

        public ShopHistoryDo[] newArray(int size) {
            return new ShopHistoryDo[size];
        }
    };
    public int consumeCount;
    public String date;
    public int shopId;

    /**
     * Reads member keys until one is zero or less, storing the two ints and the date for their
     * keys and skipping the value of any other key.
     */
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int type = archiver.readMemberHash16();
            if (type > 0) {
                switch (type) {
                    case 945:
                        this.consumeCount = archiver.readInt();
                        break;
                    case 25582:
                        this.date = archiver.readString();
                        break;
                    case 31070:
                        this.shopId = archiver.readInt();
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
        parcel.writeInt(this.consumeCount);
        parcel.writeString(this.date);
        parcel.writeInt(this.shopId);
    }

    public ShopHistoryDo() {

    }

    /**
     * Reads in the same order writeToParcel wrote; swapping two reads would put the wrong ints
     * into consumeCount and shopId.
     */
    private ShopHistoryDo(Parcel parcel) {
        this.consumeCount = parcel.readInt();
        this.date = parcel.readString();
        this.shopId = parcel.readInt();
    }
}
