/*
 * Holds an array of SettleProductDo plus a listSize count. decode passes SettleProductDo.DECODER
 * to readArray for the array and reads listSize as its own member. writeToParcel and the private
 * Parcel constructor carry the array and then the int through an Android Parcel. Its shape and
 * member keys match SettleAccountShopList; only the element type differs.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleProductListRes implements Parcelable, Decoding {

    public static final DecodingFactory<SettleProductListRes> DECODER = new DecodingFactory<SettleProductListRes>() {
        @Override
        public SettleProductListRes[] createArray(int size) {
            return new SettleProductListRes[size];
        }

        @Override
        public SettleProductListRes createInstance(int type) {
            // Only type code 0x447a yields an instance; other codes give null.
            if (type == 0x447a) {
                return new SettleProductListRes();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleProductListRes> CREATOR = new Parcelable.Creator<SettleProductListRes>() {
        @Override
        public SettleProductListRes createFromParcel(Parcel source) {
            return new SettleProductListRes(source);
        }

        @Override
        public SettleProductListRes[] newArray(int size) {
            return new SettleProductListRes[size];
        }
    };

    /**
     *[list]
     */
    public SettleProductDo[] list;

    /**
     *[listSize]
     */
    public int listSize;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleProductListRes(Parcel in) {
        // Array first, then count, matching writeToParcel; a null list comes back as null.
        this.list = in.createTypedArray(SettleProductDo.CREATOR);
        this.listSize = in.readInt();
    }

    public SettleProductListRes() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Stops at a key of zero or less. listSize is kept as sent and not checked against
        // list.length. For example, a stream with three elements and listSize 5 keeps both values.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x249a: {
                    this.list = archiver.readArray(SettleProductDo.DECODER);
                    continue;
                }
                case 0xbdd1: {
                    this.listSize = archiver.readInt();
                    continue;
                }
                // Keys with no matching field go to skipAnyObject rather than ending the loop.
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
