/*
 * Records the status of one ticket: int ids for receipt, order, deal group and deal; int values
 * for productType, canReverse and ticketStatus; and strings for sale dates, price, shop and ticket
 * display. decode fills fields by matching 16-bit member hashes from an archive stream.
 * writeToParcel and the private Parcel constructor move all fourteen fields by position. Both
 * Parcel methods share one fixed order of two ints, seven strings and five ints, and that order
 * alone ties each written value to its field.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ReceiptStatusDo implements Parcelable, Decoding {

    public static final DecodingFactory<ReceiptStatusDo> DECODER = new DecodingFactory<ReceiptStatusDo>() {
        @Override
        public ReceiptStatusDo[] createArray(int len) {
            return new ReceiptStatusDo[len];
        }

        @Override
        public ReceiptStatusDo createInstance(int type) {
            // Returns null for every type id other than 59322.
            if (type == 59322) {
                return new ReceiptStatusDo();
            }
            return null;
        }
    };

    public int productType;
    public int canReverse;
    public java.lang.String saleEndDate;
    public java.lang.String saleBeginDate;
    public java.lang.String lastDate;
    public java.lang.String salePrice;
    public java.lang.String consumeShop;
    public java.lang.String ticketDisplayName;
    public java.lang.String ticketNumber;
    public int receiptId;
    public int orderId;
    public int dealGroupId;
    public int dealId;
    public int ticketStatus;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Runs while the hash is positive; absent members leave int fields at zero and strings at
        // null.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 25128:
                    productType = decoder.readInt();
                    break;
                case 47548:
                    // canReverse is an int, not a boolean, and is stored exactly as read.
                    canReverse = decoder.readInt();
                    break;
                case 39633:
                    saleEndDate = decoder.readString();
                    break;
                case 59624:
                    saleBeginDate = decoder.readString();
                    break;
                case 45906:
                    lastDate = decoder.readString();
                    break;
                case 17851:
                    salePrice = decoder.readString();
                    break;
                case 42179:
                    consumeShop = decoder.readString();
                    break;
                case 45125:
                    ticketDisplayName = decoder.readString();
                    break;
                case 33941:
                    ticketNumber = decoder.readString();
                    break;
                case 19571:
                    // Hash 19571 yields an int here, whereas in ReceiptDetailDo it yields a
                    // string; each class decides its own types.
                    receiptId = decoder.readInt();
                    break;
                case 38828:
                    orderId = decoder.readInt();
                    break;
                case 28306:
                    dealGroupId = decoder.readInt();
                    break;
                case 65281:
                    dealId = decoder.readInt();
                    break;
                case 37707:
                    ticketStatus = decoder.readInt();
                    break;
                default:
                    // Skipping keeps the stream aligned when a member is not one of the fourteen
                    // handled above.
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<ReceiptStatusDo> CREATOR = new Parcelable.Creator<ReceiptStatusDo>() {
        @Override
        public ReceiptStatusDo createFromParcel(Parcel in) {
            return new ReceiptStatusDo(in);
        }

        @Override
        public ReceiptStatusDo[] newArray(int size) {
            return new ReceiptStatusDo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The sequence of two ints, seven strings and five ints must be matched exactly by the
        // Parcel constructor.
        out.writeInt(this.productType);
        out.writeInt(this.canReverse);
        out.writeString(this.saleEndDate);
        out.writeString(this.saleBeginDate);
        out.writeString(this.lastDate);
        out.writeString(this.salePrice);
        out.writeString(this.consumeShop);
        out.writeString(this.ticketDisplayName);
        out.writeString(this.ticketNumber);
        out.writeInt(this.receiptId);
        out.writeInt(this.orderId);
        out.writeInt(this.dealGroupId);
        out.writeInt(this.dealId);
        out.writeInt(this.ticketStatus);
    }

    public ReceiptStatusDo() {
    }

    private ReceiptStatusDo(Parcel in) {
        // Reads back in writeToParcel's order; calling readInt and readString in any other
        // sequence would desynchronise the Parcel and misplace every later field.
        this.productType = in.readInt();
        this.canReverse = in.readInt();
        this.saleEndDate = in.readString();
        this.saleBeginDate = in.readString();
        this.lastDate = in.readString();
        this.salePrice = in.readString();
        this.consumeShop = in.readString();
        this.ticketDisplayName = in.readString();
        this.ticketNumber = in.readString();
        this.receiptId = in.readInt();
        this.orderId = in.readInt();
        this.dealGroupId = in.readInt();
        this.dealId = in.readInt();
        this.ticketStatus = in.readInt();
    }
}
