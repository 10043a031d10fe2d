/*
 * One order row, used as the element type of HobbitOrderListRes.list. It holds shop and order
 * identifiers, amounts kept as display strings, trade time, a description and two int codes.
 * decode sets each field from its member hash in any order, with the same hashes
 * HobbitOrderDetailRes uses for the fields they share (for example 0xb2c5 for userPayAmountStr and
 * 0x97ac for orderId). The Parcel layout is positional and follows neither the declaration order
 * nor the decode order, so writeToParcel and the private constructor must change together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HobbitOrderArrayDo implements Parcelable, Decoding {
    public String orderId;
    /**
     * Amounts are kept as strings exactly as received; no numeric parsing or arithmetic happens in
     * this class.
     */
    public String settleAmountStr;
    public String shopName;
    public String userPayAmountStr;
    public int shopId;
    public String tradeTimeStr;
    public String orderDesc;
    public String accountId;
    public int tradeType;
    public int voucherId;
    public static final DecodingFactory<HobbitOrderArrayDo> DECODER = new DecodingFactory<HobbitOrderArrayDo>() {
        public HobbitOrderArrayDo[] createArray(int size) {
            return new HobbitOrderArrayDo[size];
        }

        public HobbitOrderArrayDo createInstance(int type) {
            switch (type) {
                // Only type code 0x5924 yields an instance, and createInstance returns null for
                // anything else.
                case 0x00005924:
                    return new HobbitOrderArrayDo();
            }
            return null;
        }
    };

    public static final Creator<HobbitOrderArrayDo> CREATOR = new Creator<HobbitOrderArrayDo>() {
        public HobbitOrderArrayDo createFromParcel(Parcel source) {
            return new HobbitOrderArrayDo(source);
        }

        public HobbitOrderArrayDo[] newArray(int size) {
            return new HobbitOrderArrayDo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // Keys arrive as 16-bit member hashes, and the loop stops at 0 or below. Three keys hold
        // ints and the rest hold strings, so each case must use the matching read call.
        while ((flag = decoder.readMemberHash16()) > 0) {
            switch (flag) {
                case 0x0000795e:
                    this.shopId = decoder.readInt();
                    break;
                case 0x0000192f:
                    this.tradeTimeStr = decoder.readString();
                    break;
                case 0x0000a2cc:
                    this.orderDesc = decoder.readString();
                    break;
                case 0x0000d683:
                    this.accountId = decoder.readString();
                    break;
                case 0x0000b2c5:
                    this.userPayAmountStr = decoder.readString();
                    break;
                case 0x00009c78:
                    this.settleAmountStr = decoder.readString();
                    break;
                case 0x000071f8:
                    this.voucherId = decoder.readInt();
                    break;
                case 0x000097ac:
                    this.orderId = decoder.readString();
                    break;
                case 0x000066cc:
                    this.tradeType = decoder.readInt();
                    break;
                case 0x00002d83:
                    this.shopName = decoder.readString();
                    break;
                default:
                    // Skipping unknown members keeps the stream aligned, so extra server fields do
                    // not disturb the following keys.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HobbitOrderArrayDo() {}

    /**
     * The read order mirrors writeToParcel: tradeType, then seven strings, then shopId and
     * voucherId. Swapping shopId with voucherId would silently exchange their values, while moving
     * an int between strings would shift every later read.
     */
    private HobbitOrderArrayDo(Parcel in) {
        this.tradeType = in.readInt();
        this.shopName = in.readString();
        this.tradeTimeStr = in.readString();
        this.orderDesc = in.readString();
        this.userPayAmountStr = in.readString();
        this.settleAmountStr = in.readString();
        this.accountId = in.readString();
        this.orderId = in.readString();
        this.shopId = in.readInt();
        this.voucherId = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Mixed int and string writes; the sequence is the contract the private constructor
        // depends on.
        dest.writeInt(this.tradeType);
        dest.writeString(this.shopName);
        dest.writeString(this.tradeTimeStr);
        dest.writeString(this.orderDesc);
        dest.writeString(this.userPayAmountStr);
        dest.writeString(this.settleAmountStr);
        dest.writeString(this.accountId);
        dest.writeString(this.orderId);
        dest.writeInt(this.shopId);
        dest.writeInt(this.voucherId);
    }
}
