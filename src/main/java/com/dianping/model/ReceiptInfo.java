/*
 * Describes one receipt as ten strings, covering the deal-group and deal titles, prices, shop and
 * branch names, begin and use times, and a serial number. It is filled either by decode, which
 * matches each archived member by its 16-bit hash and skips the rest, or by the private Parcel
 * constructor, which reads the ten strings back in the order writeToParcel wrote them. DECODER
 * creates an instance only for type id 51837 and returns null otherwise. Every field is a String,
 * including the id, prices and times, so nothing is parsed here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ReceiptInfo implements Parcelable, Decoding {

    public static final DecodingFactory<ReceiptInfo> DECODER = new DecodingFactory<ReceiptInfo>() {
        @Override
        public ReceiptInfo[] createArray(int len) {
            return new ReceiptInfo[len];
        }

        @Override
        public ReceiptInfo createInstance(int type) {
            if (type == 51837) {
                return new ReceiptInfo();
            }
            return null;
        }
    };

    public java.lang.String dealGroupID;
    public java.lang.String beginTime;
    public java.lang.String dealGroupTitle;
    public java.lang.String dealTitle;
    public java.lang.String marketPrice;
    public java.lang.String dealPrice;
    public java.lang.String branchName;
    public java.lang.String shopName;
    public java.lang.String useTime;
    public java.lang.String serialNumber;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Ends at the first hash that is not positive; any field the stream omits stays null.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 28402:
                    dealGroupID = decoder.readString();
                    break;
                case 54665:
                    beginTime = decoder.readString();
                    break;
                case 5836:
                    dealGroupTitle = decoder.readString();
                    break;
                case 8049:
                    dealTitle = decoder.readString();
                    break;
                case 27092:
                    marketPrice = decoder.readString();
                    break;
                case 60981:
                    dealPrice = decoder.readString();
                    break;
                case 34843:
                    branchName = decoder.readString();
                    break;
                // Uses the same hash 11651 for shopName as ReceiptDetailDo does.
                case 11651:
                    shopName = decoder.readString();
                    break;
                case 21170:
                    useTime = decoder.readString();
                    break;
                case 56500:
                    serialNumber = decoder.readString();
                    break;
                default:
                    // Members this class does not handle are skipped whole, so they don't disturb
                    // decoding of the members after them.
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<ReceiptInfo> CREATOR = new Parcelable.Creator<ReceiptInfo>() {
        @Override
        public ReceiptInfo createFromParcel(Parcel in) {
            return new ReceiptInfo(in);
        }

        @Override
        public ReceiptInfo[] newArray(int size) {
            return new ReceiptInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // This field order is the Parcel layout; adding or moving a field needs the same change in
        // the Parcel constructor, or each later string lands in the wrong field.
        out.writeString(this.dealGroupID);
        out.writeString(this.beginTime);
        out.writeString(this.dealGroupTitle);
        out.writeString(this.dealTitle);
        out.writeString(this.marketPrice);
        out.writeString(this.dealPrice);
        out.writeString(this.branchName);
        out.writeString(this.shopName);
        out.writeString(this.useTime);
        out.writeString(this.serialNumber);
    }

    public ReceiptInfo() {
    }

    private ReceiptInfo(Parcel in) {
        // Mirrors writeToParcel one for one, and null strings written there come back as null.
        this.dealGroupID = in.readString();
        this.beginTime = in.readString();
        this.dealGroupTitle = in.readString();
        this.dealTitle = in.readString();
        this.marketPrice = in.readString();
        this.dealPrice = in.readString();
        this.branchName = in.readString();
        this.shopName = in.readString();
        this.useTime = in.readString();
        this.serialNumber = in.readString();
    }
}
