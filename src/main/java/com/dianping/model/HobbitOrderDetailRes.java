/*
 * Detail view of one order, carrying the original, user-paid, merchant-deduct, mTDP-deduct,
 * commission and settle amounts as display strings, along with shop name, trade time, order id and
 * description. decode assigns each string from its member hash, and the hashes shared with
 * HobbitOrderArrayDo are the same values there. The Parcel layout writes all ten strings in one
 * fixed order that the private constructor reads back identically. DECODER creates an instance
 * only for type code 0x35ea and otherwise returns null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HobbitOrderDetailRes implements Parcelable, Decoding {
    /**
     * All ten fields are strings, and any of them stays null if its key never appears in the
     * decoded stream.
     */
    public String commissionAmountStr;
    public String merchantDeductAmountStr;
    public String tradeTimeStr;
    public String userPayAmountStr;
    public String mTDPDeductAmountStr;
    public String settleAmountStr;
    public String originAmountStr;
    public String orderId;
    public String shopName;
    public String orderDesc;
    public static final DecodingFactory<HobbitOrderDetailRes> DECODER = new DecodingFactory<HobbitOrderDetailRes>() {
        public HobbitOrderDetailRes[] createArray(int size) {
            return new HobbitOrderDetailRes[size];
        }

        public HobbitOrderDetailRes createInstance(int type) {
            switch (type) {
                case 0x000035ea:
                    return new HobbitOrderDetailRes();
            }
            return null;
        }
    };

    public static final Creator<HobbitOrderDetailRes> CREATOR = new Creator<HobbitOrderDetailRes>() {
        public HobbitOrderDetailRes createFromParcel(Parcel source) {
            return new HobbitOrderDetailRes(source);
        }

        public HobbitOrderDetailRes[] newArray(int size) {
            return new HobbitOrderDetailRes[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // The loop stops at a hash of 0 or below. Every known case reads a string, so adding a
        // non-string field needs its own read call here.
        while ((flag = decoder.readMemberHash16()) > 0) {
            switch (flag) {
                case 0x0000b2c5:
                    this.userPayAmountStr = decoder.readString();
                    break;
                case 0x0000aafa:
                    this.merchantDeductAmountStr = decoder.readString();
                    break;
                case 0x000090f2:
                    this.mTDPDeductAmountStr = decoder.readString();
                    break;
                case 0x00008cb9:
                    this.commissionAmountStr = decoder.readString();
                    break;
                case 0x00009c78:
                    this.settleAmountStr = decoder.readString();
                    break;
                case 0x00002d83:
                    this.shopName = decoder.readString();
                    break;
                case 0x0000192f:
                    this.tradeTimeStr = decoder.readString();
                    break;
                case 0x00002918:
                    this.originAmountStr = decoder.readString();
                    break;
                case 0x000097ac:
                    this.orderId = decoder.readString();
                    break;
                case 0x0000a2cc:
                    this.orderDesc = decoder.readString();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the reader aligned on the next
                    // key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HobbitOrderDetailRes() {}

    /**
     * Since every value is a string, a read-order mismatch with writeToParcel would not fail; it
     * would silently put values in the wrong fields, for example userPayAmountStr into
     * merchantDeductAmountStr.
     */
    private HobbitOrderDetailRes(Parcel in) {
        this.userPayAmountStr = in.readString();
        this.merchantDeductAmountStr = in.readString();
        this.mTDPDeductAmountStr = in.readString();
        this.commissionAmountStr = in.readString();
        this.settleAmountStr = in.readString();
        this.shopName = in.readString();
        this.tradeTimeStr = in.readString();
        this.originAmountStr = in.readString();
        this.orderId = in.readString();
        this.orderDesc = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order here (user pay, merchant deduct, mTDP deduct, commission, settle, shop, time,
        // origin, id, description) is what the constructor above assumes.
        dest.writeString(this.userPayAmountStr);
        dest.writeString(this.merchantDeductAmountStr);
        dest.writeString(this.mTDPDeductAmountStr);
        dest.writeString(this.commissionAmountStr);
        dest.writeString(this.settleAmountStr);
        dest.writeString(this.shopName);
        dest.writeString(this.tradeTimeStr);
        dest.writeString(this.originAmountStr);
        dest.writeString(this.orderId);
        dest.writeString(this.orderDesc);
    }
}
