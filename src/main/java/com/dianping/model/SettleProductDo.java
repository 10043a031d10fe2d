/*
 * Holds one settlement product as a name and an int code. decode fills them from an Unarchiver by
 * 16-bit member key, and writeToParcel with the private Parcel constructor copies them through an
 * Android Parcel, name first. SettleProductListRes builds arrays of this type through DECODER and
 * CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleProductDo implements Parcelable, Decoding {

    public static final DecodingFactory<SettleProductDo> DECODER = new DecodingFactory<SettleProductDo>() {
        @Override
        public SettleProductDo[] createArray(int size) {
            return new SettleProductDo[size];
        }

        @Override
        public SettleProductDo createInstance(int type) {
            // Only type code 0x5818 yields an instance; others return null.
            if (type == 0x5818) {
                return new SettleProductDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleProductDo> CREATOR = new Parcelable.Creator<SettleProductDo>() {
        @Override
        public SettleProductDo createFromParcel(Parcel source) {
            return new SettleProductDo(source);
        }

        @Override
        public SettleProductDo[] newArray(int size) {
            return new SettleProductDo[size];
        }
    };

    /**
     *[服务名称]
     */
    public String productName;

    /**
     *[服务id]
     */
    public int productCode;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleProductDo(Parcel in) {
        // Read order mirrors writeToParcel: productName, then productCode.
        this.productName = in.readString();
        this.productCode = in.readInt();
    }

    public SettleProductDo() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Reads keys until one is zero or less. Keys 0x8d25 and 0x5984 are the same ones
        // SettleSummaryDo uses for its productCode and productName, read with the same types.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x8d25: {
                    this.productCode = archiver.readInt();
                    continue;
                }
                case 0x5984: {
                    this.productName = archiver.readString();
                    continue;
                }
                // Unmatched keys go to skipAnyObject so decoding continues at the next member.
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
        out.writeString(this.productName);
        out.writeInt(this.productCode);
    }

}
