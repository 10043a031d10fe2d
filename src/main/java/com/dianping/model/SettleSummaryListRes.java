/*
 * Wraps an array of SettleSummaryDo. decode passes SettleSummaryDo.DECODER to readArray, and
 * writeToParcel with the private Parcel constructor carries the array through an Android Parcel as
 * a typed array. Unlike SettleAccountShopList and SettleProductListRes, it has no listSize member.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleSummaryListRes implements Parcelable, Decoding {

    public static final DecodingFactory<SettleSummaryListRes> DECODER = new DecodingFactory<SettleSummaryListRes>() {
        @Override
        public SettleSummaryListRes[] createArray(int size) {
            return new SettleSummaryListRes[size];
        }

        @Override
        public SettleSummaryListRes createInstance(int type) {
            // Only type code 0x7e9f yields an instance; others give null.
            if (type == 0x7e9f) {
                return new SettleSummaryListRes();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleSummaryListRes> CREATOR = new Parcelable.Creator<SettleSummaryListRes>() {
        @Override
        public SettleSummaryListRes createFromParcel(Parcel source) {
            return new SettleSummaryListRes(source);
        }

        @Override
        public SettleSummaryListRes[] newArray(int size) {
            return new SettleSummaryListRes[size];
        }
    };

    /**
     *[list]
     */
    public SettleSummaryDo[] list;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleSummaryListRes(Parcel in) {
        // A null list written by writeTypedArray is read back as null here.
        this.list = in.createTypedArray(SettleSummaryDo.CREATOR);
    }

    public SettleSummaryListRes() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Stops at a key of zero or less. 0x249a is the same list key used by
        // SettleAccountShopList and SettleProductListRes. Any other key, including their listSize
        // key 0xbdd1, goes to skipAnyObject.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x249a: {
                    this.list = archiver.readArray(SettleSummaryDo.DECODER);
                    continue;
                }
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
    }

}
