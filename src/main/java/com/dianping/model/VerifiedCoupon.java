/*
 * Holds one coupon's description, number, price, deal title, product and refund codes, receipt id
 * and verified time. An instance is filled either from a hash-keyed archive stream, where DECODER
 * creates it and decode fills it, or from an Android Parcel through CREATOR. The parcel carries no
 * field names, so writeToParcel and the private Parcel constructor must handle the eight fields in
 * the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VerifiedCoupon implements Parcelable, Decoding {
    /**
     * Unarchiver uses this factory to build arrays or nested objects of this type. createInstance
     * returns null for any type code other than the one it matches, so a mismatched record yields
     * no object.
     */
    public static final DecodingFactory<VerifiedCoupon> DECODER = new DecodingFactory<VerifiedCoupon>() {
        public com.dianping.model.VerifiedCoupon[] createArray(int size) {
            return new com.dianping.model.VerifiedCoupon[size];
        }

        public com.dianping.model.VerifiedCoupon createInstance(int type) {
            return type == 50672 ? new VerifiedCoupon() : null;
        }
    };
    public static final Creator<VerifiedCoupon> CREATOR = new Creator<VerifiedCoupon>() {
        public com.dianping.model.VerifiedCoupon createFromParcel(Parcel source) {
            return new VerifiedCoupon(source);
        }

        public com.dianping.model.VerifiedCoupon[] newArray(int size) {
            return new com.dianping.model.VerifiedCoupon[size];
        }
    };
    public String couponDes;
    public String couponNum;
    public String couponPrice;
    public String dealTitle;
    public int productType;
    public String receiptId;
    public int refundStatus;
    public String verifiedTime;

    // Reads members by hash until the end marker; unknown members are skipped.
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // If a member hash appears twice, the later value overwrites the earlier one. A member
        // missing from the stream leaves its field unchanged, so a fresh instance keeps null
        // strings and zero ints.
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 2642:
                    this.couponNum = unarchiver.readString();
                    break;
                case 8049:
                    this.dealTitle = unarchiver.readString();
                    break;
                case 8451:
                    this.verifiedTime = unarchiver.readString();
                    break;
                case 19571:
                    this.receiptId = unarchiver.readString();
                    break;
                case 21214:
                    this.couponDes = unarchiver.readString();
                    break;
                case 23332:
                    this.refundStatus = unarchiver.readInt();
                    break;
                case 25128:
                    this.productType = unarchiver.readInt();
                    break;
                case 28929:
                    this.couponPrice = unarchiver.readString();
                    break;
                // Skipping the value leaves the stream at the next member hash. Without the skip,
                // the unread value would be read as a hash.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as productType, dealTitle, receiptId, refundStatus, couponPrice,
     * couponDes, verifiedTime, couponNum. Reordering them here without changing the constructor
     * below would, for example, put the deal title into receiptId.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.productType);
        out.writeString(this.dealTitle);
        out.writeString(this.receiptId);
        out.writeInt(this.refundStatus);
        out.writeString(this.couponPrice);
        out.writeString(this.couponDes);
        out.writeString(this.verifiedTime);
        out.writeString(this.couponNum);
    }

    public VerifiedCoupon() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. Only CREATOR calls
     * this constructor.
     */
    private VerifiedCoupon(Parcel in) {
        this.productType = in.readInt();
        this.dealTitle = in.readString();
        this.receiptId = in.readString();
        this.refundStatus = in.readInt();
        this.couponPrice = in.readString();
        this.couponDes = in.readString();
        this.verifiedTime = in.readString();
        this.couponNum = in.readString();
    }
}
