/*
 * Represents one consumption order. It has String amounts, times and texts, int ids, status and
 * bizType, three booleans, and an optional nested MopayVoucher. It is filled by decode from a
 * keyed archive, or rebuilt from a Parcel. DECODER creates an instance only for type code 60680.
 * None of the String amounts are parsed or checked here. writeToParcel and the private constructor
 * share one fixed order of 22 values, and the voucher is nested in that sequence through
 * writeParcelable and readParcelable.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MOPayConsumeOrder implements Parcelable, Decoding {
    public static final DecodingFactory<MOPayConsumeOrder> DECODER = new DecodingFactory<MOPayConsumeOrder>() {
        public MOPayConsumeOrder[] createArray(int size) {
            return new MOPayConsumeOrder[size];
        }

        public MOPayConsumeOrder createInstance(int type) {
            if (type == 60680) {
                return new MOPayConsumeOrder();
            }
            return null;
        }
    };
    public static final Creator<MOPayConsumeOrder> CREATOR = new Creator<MOPayConsumeOrder>() {
        public MOPayConsumeOrder createFromParcel(Parcel source) {
            return new MOPayConsumeOrder(source);
        }

        public MOPayConsumeOrder[] newArray(int size) {
            return new MOPayConsumeOrder[size];
        }
    };
    public String addTime;
    public boolean canVoucherRefund;
    public String couponOfferDesc;
    public String couponOfferTitle;
    /**
     * Amount fields stay as the Strings received from the archive; this class never converts them
     * to numbers.
     */
    public String discountAmount;
    public String failRefundTips;
    public boolean isCanRefund;
    public boolean isRefundNeedVerify;
    public int bizType;
    public String merchantAmount;
    public String mobileNo;
    public MopayVoucher mopayVoucher;
    public String noDiscountAmount;
    public String originAmount;
    public int orderId;
    public int orderStatus;
    public String refundContactMobile;
    public String refundTime;
    public String serialNumber;
    public int shopId;
    public String updateTime;
    public String userPayAmount;

    public int describeContents() {
        return 0;
    }

    /**
     * Each of the 22 recognised keys fills exactly one field, and a repeated key overwrites the
     * earlier value. A key of zero or less ends the loop and leaves unseen fields at 0, false or
     * null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 2986:
                        this.bizType = unarchiver.readInt();
                        break;
                    case 5014:
                        this.userPayAmount = unarchiver.readString();
                        break;
                    case 5712:
                        this.refundTime = unarchiver.readString();
                        break;
                    case 10872:
                        this.updateTime = unarchiver.readString();
                        break;
                    case 12445:
                        this.canVoucherRefund = unarchiver.readBoolean();
                        break;
                    case 16118:
                        this.noDiscountAmount = unarchiver.readString();
                        break;
                    case 21038:
                        this.discountAmount = unarchiver.readString();
                        break;
                    case 21113:
                        this.isRefundNeedVerify = unarchiver.readBoolean();
                        break;
                    // shopId, mobileNo and orderId are read with the same keys (31070, 34272,
                    // 38828) that fill same-named fields in the other models here.
                    case 31070:
                        this.shopId = unarchiver.readInt();
                        break;
                    case 31826:
                        this.orderStatus = unarchiver.readInt();
                        break;
                    case 32812:
                        this.addTime = unarchiver.readString();
                        break;
                    case 34272:
                        this.mobileNo = unarchiver.readString();
                        break;
                    case 35932:
                        this.couponOfferDesc = unarchiver.readString();
                        break;
                    case 38828:
                        this.orderId = unarchiver.readInt();
                        break;
                    case 39303:
                        this.originAmount = unarchiver.readString();
                        break;
                    case 45108:
                        this.isCanRefund = unarchiver.readBoolean();
                        break;
                    case 47199:
                        // The voucher is built through MopayVoucher.DECODER. If key 47199 is
                        // absent, mopayVoucher stays null, and writeParcelable later stores that
                        // null without error.
                        this.mopayVoucher = unarchiver.readObject(MopayVoucher.DECODER);
                        break;
                    case 52845:
                        this.refundContactMobile = unarchiver.readString();
                        break;
                    case 53602:
                        this.couponOfferTitle = unarchiver.readString();
                        break;
                    case 55947:
                        this.merchantAmount = unarchiver.readString();
                        break;
                    case 56500:
                        this.serialNumber = unarchiver.readString();
                        break;
                    case 63449:
                        this.failRefundTips = unarchiver.readString();
                        break;
                    default:
                        // Skipping unknown keys keeps the reader aligned on the next key.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        int flag;
        // canRefundFlag starts at 1 and is cleared only when isCanRefund is false. The other two
        // booleans reuse flag. Both patterns write 1 for true and 0 for false.
        int canRefundFlag = 1;
        out.writeString(this.merchantAmount);
        out.writeString(this.discountAmount);
        out.writeString(this.failRefundTips);
        out.writeString(this.refundContactMobile);
        if (this.canVoucherRefund) {
            flag = 1;
        } else {
            flag = 0;
        }
        out.writeInt(flag);
        if (this.isRefundNeedVerify) {
            flag = 1;
        } else {
            flag = 0;
        }
        out.writeInt(flag);
        // The voucher sits between the second and third boolean, so the constructor must read it
        // at exactly this point. The same flags are passed to the voucher's own write.
        out.writeParcelable(this.mopayVoucher, flags);
        if (!this.isCanRefund) {
            canRefundFlag = 0;
        }
        // From here on the order continues: refundTime, noDiscountAmount, mobileNo, three ints,
        // then seven Strings, and orderId last.
        out.writeInt(canRefundFlag);
        out.writeString(this.refundTime);
        out.writeString(this.noDiscountAmount);
        out.writeString(this.mobileNo);
        out.writeInt(this.shopId);
        out.writeInt(this.bizType);
        out.writeInt(this.orderStatus);
        out.writeString(this.updateTime);
        out.writeString(this.addTime);
        out.writeString(this.userPayAmount);
        out.writeString(this.originAmount);
        out.writeString(this.couponOfferDesc);
        out.writeString(this.couponOfferTitle);
        out.writeString(this.serialNumber);
        out.writeInt(this.orderId);
    }

    public MOPayConsumeOrder() {
    }

    private MOPayConsumeOrder(Parcel in) {
        this.merchantAmount = in.readString();
        this.discountAmount = in.readString();
        this.failRefundTips = in.readString();
        this.refundContactMobile = in.readString();
        // A boolean is true only when the stored int is exactly 1, which matches the 1/0 values
        // written above.
        this.canVoucherRefund = in.readInt() == 1;
        this.isRefundNeedVerify = in.readInt() == 1;
        // The cast relies on writeToParcel having placed only a MopayVoucher, or null, in this
        // slot. readParcelable uses the given SingleClassLoader to resolve the stored class.
        this.mopayVoucher = (MopayVoucher) in.readParcelable(new SingleClassLoader(MopayVoucher.class));
        this.isCanRefund = in.readInt() == 1;
        this.refundTime = in.readString();
        this.noDiscountAmount = in.readString();
        this.mobileNo = in.readString();
        this.shopId = in.readInt();
        this.bizType = in.readInt();
        this.orderStatus = in.readInt();
        this.updateTime = in.readString();
        this.addTime = in.readString();
        this.userPayAmount = in.readString();
        this.originAmount = in.readString();
        this.couponOfferDesc = in.readString();
        this.couponOfferTitle = in.readString();
        this.serialNumber = in.readString();
        // orderId is the final value on both sides, so a field appended after it must also be
        // appended at the end of writeToParcel.
        this.orderId = in.readInt();
    }
}
