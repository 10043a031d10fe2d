/*
 * Holds one settlement account as a display name and an int id. decode fills these from an
 * Unarchiver by 16-bit member key. writeToParcel and the private Parcel constructor copy them
 * through an Android Parcel, name first. SettleAccountShopList decodes and parcels arrays of this
 * type through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleAccountShop implements Parcelable, Decoding {

    public static final DecodingFactory<SettleAccountShop> DECODER = new DecodingFactory<SettleAccountShop>() {
        @Override
        public SettleAccountShop[] createArray(int size) {
            return new SettleAccountShop[size];
        }

        @Override
        public SettleAccountShop createInstance(int type) {
            // Only type code 0xd0a9 yields an instance; any other code gives null.
            if (type == 0xd0a9) {
                return new SettleAccountShop();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleAccountShop> CREATOR = new Parcelable.Creator<SettleAccountShop>() {
        @Override
        public SettleAccountShop createFromParcel(Parcel source) {
            return new SettleAccountShop(source);
        }

        @Override
        public SettleAccountShop[] newArray(int size) {
            return new SettleAccountShop[size];
        }
    };

    /**
     *[结算帐号名称+结算帐号]
     */
    public String settleShopName;

    /**
     *[结算帐号id]
     */
    public int settleShopId;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleAccountShop(Parcel in) {
        // Read order must follow writeToParcel: settleShopName as a String, then settleShopId as
        // an int.
        this.settleShopName = in.readString();
        this.settleShopId = in.readInt();
    }

    public SettleAccountShop() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Loops until readMemberHash16 gives zero or less. The two known keys may come in either
        // order, a missing one leaves null or 0, and a repeated one keeps its last value.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x897c: {
                    this.settleShopId = archiver.readInt();
                    continue;
                }
                case 0xe0d4: {
                    this.settleShopName = archiver.readString();
                    continue;
                }
                // Keys with no matching field go to skipAnyObject instead of stopping the loop.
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
        out.writeString(this.settleShopName);
        out.writeInt(this.settleShopId);
    }

}
