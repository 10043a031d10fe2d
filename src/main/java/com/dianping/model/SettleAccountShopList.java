/*
 * Holds an array of SettleAccountShop and a separate listSize count. decode passes
 * SettleAccountShop.DECODER to readArray for the array and reads listSize as an int. writeToParcel
 * and the private Parcel constructor carry the array as a typed array followed by the int. The
 * same list and listSize keys also appear in SettleProductListRes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleAccountShopList implements Parcelable, Decoding {

    public static final DecodingFactory<SettleAccountShopList> DECODER = new DecodingFactory<SettleAccountShopList>() {
        @Override
        public SettleAccountShopList[] createArray(int size) {
            return new SettleAccountShopList[size];
        }

        @Override
        public SettleAccountShopList createInstance(int type) {
            // Only type code 0x7d6d yields an instance; others give null.
            if (type == 0x7d6d) {
                return new SettleAccountShopList();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleAccountShopList> CREATOR = new Parcelable.Creator<SettleAccountShopList>() {
        @Override
        public SettleAccountShopList createFromParcel(Parcel source) {
            return new SettleAccountShopList(source);
        }

        @Override
        public SettleAccountShopList[] newArray(int size) {
            return new SettleAccountShopList[size];
        }
    };

    /**
     *[list]
     */
    public SettleAccountShop[] list;

    /**
     *[listSize]
     */
    public int listSize;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleAccountShopList(Parcel in) {
        // createTypedArray must run before readInt because writeToParcel writes the array first. A
        // null list written by writeTypedArray comes back as null.
        this.list = in.createTypedArray(SettleAccountShop.CREATOR);
        this.listSize = in.readInt();
    }

    public SettleAccountShopList() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // listSize is read as its own member and is never compared with list.length, so the two
        // can disagree. An absent list key leaves list null.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x249a: {
                    this.list = archiver.readArray(SettleAccountShop.DECODER);
                    continue;
                }
                case 0xbdd1: {
                    this.listSize = archiver.readInt();
                    continue;
                }
                // Unmatched keys go to skipAnyObject so decoding moves on.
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
        out.writeTypedArray(this.list, flags);
        out.writeInt(this.listSize);
    }

}
