/*
 * Represents one receipt line as eight strings plus an int deal-group id. It is filled from an
 * archive stream by decode or carried across processes as a Parcelable. The archive path matches
 * each member by a 16-bit hash, so member order there does not matter. The Parcel path is
 * positional: writeToParcel and the private Parcel constructor list the nine fields in the same
 * order, and changing one side alone would shift every later value. ReceiptDetailRes builds arrays
 * of this type through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ReceiptDetailDo implements Parcelable, Decoding {

    public static final DecodingFactory<ReceiptDetailDo> DECODER = new DecodingFactory<ReceiptDetailDo>() {
        @Override
        public ReceiptDetailDo[] createArray(int len) {
            return new ReceiptDetailDo[len];
        }

        @Override
        public ReceiptDetailDo createInstance(int type) {
            // Any type id other than 43887 yields null.
            if (type == 43887) {
                return new ReceiptDetailDo();
            }
            return null;
        }
    };

    public java.lang.String commission;
    public java.lang.String cost;
    public int dealGroupId;
    public java.lang.String orderIdStr;
    public java.lang.String amountStr;
    public java.lang.String shopName;
    public java.lang.String consumeTimeStr;
    public java.lang.String dealName;
    public java.lang.String receiptId;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Loops while the member hash is positive; members missing from the stream leave their
        // strings null and dealGroupId at zero.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 16474:
                    commission = decoder.readString();
                    break;
                case 45027:
                    cost = decoder.readString();
                    break;
                case 39452:
                    dealGroupId = decoder.readInt();
                    break;
                case 34338:
                    orderIdStr = decoder.readString();
                    break;
                case 35686:
                    amountStr = decoder.readString();
                    break;
                case 11651:
                    shopName = decoder.readString();
                    break;
                case 35063:
                    consumeTimeStr = decoder.readString();
                    break;
                case 7029:
                    dealName = decoder.readString();
                    break;
                // Hash 19571 is read as a string here, while ReceiptStatusDo reads the same hash
                // as an int, so each class interprets its hashes on its own terms.
                case 19571:
                    receiptId = decoder.readString();
                    break;
                default:
                    // Skipping an unrecognised member keeps the stream positioned at the next
                    // hash.
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<ReceiptDetailDo> CREATOR = new Parcelable.Creator<ReceiptDetailDo>() {
        @Override
        public ReceiptDetailDo createFromParcel(Parcel in) {
            return new ReceiptDetailDo(in);
        }

        @Override
        public ReceiptDetailDo[] newArray(int size) {
            return new ReceiptDetailDo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.commission);
        out.writeString(this.cost);
        // This is the only int in the sequence, so the Parcel constructor must read it third and
        // with readInt to stay in step.
        out.writeInt(this.dealGroupId);
        out.writeString(this.orderIdStr);
        out.writeString(this.amountStr);
        out.writeString(this.shopName);
        out.writeString(this.consumeTimeStr);
        out.writeString(this.dealName);
        out.writeString(this.receiptId);
    }

    public ReceiptDetailDo() {
    }

    private ReceiptDetailDo(Parcel in) {
        this.commission = in.readString();
        this.cost = in.readString();
        this.dealGroupId = in.readInt();
        this.orderIdStr = in.readString();
        this.amountStr = in.readString();
        this.shopName = in.readString();
        this.consumeTimeStr = in.readString();
        this.dealName = in.readString();
        this.receiptId = in.readString();
    }
}
