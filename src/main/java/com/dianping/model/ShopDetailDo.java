/*
 * Groups four nested sales and history models for one shop, filled from a keyed archive in decode
 * or from a Parcel through CREATOR. Unlike the tagged Parcel format of the BasicModel classes, the
 * Parcel form here is positional: writeToParcel and the private Parcel constructor must handle the
 * four fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<ShopDetailDo> DECODER = new DecodingFactory<ShopDetailDo>() {
        public ShopDetailDo[] createArray(int size) {
            return new ShopDetailDo[size];
        }

        public ShopDetailDo createInstance(int type) {
            // Only the type tag 35483 yields an instance; any other tag gives null.
            return type == 35483 ? new ShopDetailDo() : null;
        }
    };
    public static final Creator<ShopDetailDo> CREATOR = new Creator<ShopDetailDo>() {
        public ShopDetailDo createFromParcel(Parcel parcel) {
            return new ShopDetailDo(parcel);
        }

        public ShopDetailDo[] newArray(int size) {
            return new ShopDetailDo[size];
        }
    };
    public DealGroupSaleDoList dealGroupSaleDoList;
    public ShopSaleRevenueDoList shopSaleRevenueDoList;
    public ShopHistoryDoList shopHistoryDoList;
    public ShopSaleDo shopSaleDo;

    /**
     * Loops until readMemberHash16 returns zero or less, decoding each known member through the
     * nested type's DECODER and skipping the value of any unknown key; members never seen stay
     * null, since the no-arg constructor sets nothing.
     */
    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int type = archiver.readMemberHash16();
            if (type > 0) {
                switch (type) {
                    case 42652:
                        this.dealGroupSaleDoList = archiver.readObject(DealGroupSaleDoList.DECODER);
                        break;
                    case 50142:
                        this.shopSaleRevenueDoList = archiver.readObject(ShopSaleRevenueDoList.DECODER);
                        break;
                    case 55244:
                        this.shopSaleDo = archiver.readObject(ShopSaleDo.DECODER);
                        break;
                    case 62287:
                        this.shopHistoryDoList = archiver.readObject(ShopHistoryDoList.DECODER);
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
        // writeParcelable stores each object together with its class, and a null field is written
        // as null and read back as null, so absent members survive the round trip.
        parcel.writeParcelable(this.dealGroupSaleDoList, flags);
        parcel.writeParcelable(this.shopSaleRevenueDoList, flags);
        parcel.writeParcelable(this.shopHistoryDoList, flags);
        parcel.writeParcelable(this.shopSaleDo, flags);
    }

    public ShopDetailDo() {

    }

    private ShopDetailDo(Parcel parcel) {
        // Reads in exactly the write order; each read passes a loader constructed from the class
        // it expects and casts the result to that class.
        this.dealGroupSaleDoList = (DealGroupSaleDoList) parcel.readParcelable(new SingleClassLoader(DealGroupSaleDoList.class));
        this.shopSaleRevenueDoList = (ShopSaleRevenueDoList) parcel.readParcelable(new SingleClassLoader(ShopSaleRevenueDoList.class));
        this.shopHistoryDoList = (ShopHistoryDoList) parcel.readParcelable(new SingleClassLoader(ShopHistoryDoList.class));
        this.shopSaleDo = (ShopSaleDo) parcel.readParcelable(new SingleClassLoader(ShopSaleDo.class));
    }
}
