/*
 * Holds a detail record with a recent-consume string, an array of CommonPairDo history entries, an
 * array of CommonCurveNodeDo diagram nodes, and the two tongbi values. It uses the same member
 * keys as ConsumeProjectDetailDo for recentConsume, consumeDiagram and consumeHistory, so those
 * three decode the same way in both types. decode fills the fields from an archive stream, and
 * writeToParcel and the private constructor form a Parcel pair with a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeShopDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<ConsumeShopDetailDo> DECODER = new DecodingFactory<ConsumeShopDetailDo>() {
        @Override
        public ConsumeShopDetailDo[] createArray(int size) {
            return new ConsumeShopDetailDo[size];
        }

        @Override
        public ConsumeShopDetailDo createInstance(int classType) {
            switch (classType) {
                // Only this class hash creates an instance; others return null.
                case 0x5de0:
                    return new ConsumeShopDetailDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeShopDetailDo> CREATOR = new Parcelable.Creator<ConsumeShopDetailDo>() {
        @Override
        public ConsumeShopDetailDo createFromParcel(Parcel in) {
            return new ConsumeShopDetailDo(in);
        }

        @Override
        public ConsumeShopDetailDo[] newArray(int size) {
            return new ConsumeShopDetailDo[size];
        }
    };
    public String recentConsume;
    public CommonPairDo[] consumeHistory;
    public String tongbiMonthValue;
    /**
     * Stays 0 when the archive omits its key, the same as an explicit 0 from the sender.
     */
    public int tongbiDirection;
    public CommonCurveNodeDo[] consumeDiagram;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until a hash of zero or less. Nested arrays are built by the element types'
        // DECODER factories through readArray.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 0xf749:
                    this.tongbiDirection = unarchiver.readInt();
                    break;
                case 0x76d9:
                    this.recentConsume = unarchiver.readString();
                    break;
                case 0xe404:
                    this.consumeDiagram = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 0xce8:
                    this.consumeHistory = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                case 0xbd07:
                    this.tongbiMonthValue = unarchiver.readString();
                    break;
                // The value of an unknown key is skipped so the following members still decode.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Arrays and scalars alternate here (array, string, int, string, array). The constructor
        // must follow the same sequence, or an array header would be read as a string or an int.
        out.writeTypedArray(this.consumeHistory, flags);
        out.writeString(this.tongbiMonthValue);
        out.writeInt(this.tongbiDirection);
        out.writeString(this.recentConsume);
        out.writeTypedArray(this.consumeDiagram, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeShopDetailDo() {
    }

    /**
     * Reads in writeToParcel's order. createTypedArray gives back null where a null array was
     * written.
     */
    private ConsumeShopDetailDo(Parcel in) {
        this.consumeHistory = in.createTypedArray(CommonPairDo.CREATOR);
        this.tongbiMonthValue = in.readString();
        this.tongbiDirection = in.readInt();
        this.recentConsume = in.readString();
        this.consumeDiagram = in.createTypedArray(CommonCurveNodeDo.CREATOR);
    }
}
