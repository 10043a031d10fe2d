/*
 * Carries one order row: shop, voucher, account, serial number, amount strings, a comment and a
 * trade type. decode maps each tagged archive member to its field, and writeToParcel and the
 * private constructor copy the nine fields through a Parcel in one positional order. Some member
 * hashes match those used for same-named fields in other models, such as 11651 for shopName in
 * KtvOrderDetailRes and 31070 for shopId in KtvOrderListReq.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvOrderArrayDo implements Parcelable, Decoding {

    /**
     * Token 22910 yields an empty instance; other tokens yield null.
     */
    public static final DecodingFactory<KtvOrderArrayDo> DECODER = new DecodingFactory<KtvOrderArrayDo>() {

        @Override
        public KtvOrderArrayDo[] createArray(int size) {
            return new KtvOrderArrayDo[size];
        }

        @Override
        public KtvOrderArrayDo createInstance(int token) {
            if (token == 22910) {
                return new KtvOrderArrayDo();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KtvOrderArrayDo> CREATOR = new Parcelable.Creator<KtvOrderArrayDo>() {

        @Override
        public KtvOrderArrayDo createFromParcel(Parcel source) {

            return new KtvOrderArrayDo(source);
        }

        @Override
        public KtvOrderArrayDo[] newArray(int size) {

            return new KtvOrderArrayDo[size];
        }
    };

    public int shopId;

    public int voucherId;

    public String accountId;

    public String serialNumber;

    public String userPayAmountStr;

    public String settleAmountStr;

    public String shopName;

    public String amountComment;

    public int tradeType;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Ends at the first non-positive member hash. Members may come in any order and unknown
        // ones are skipped; missing ints stay 0 and missing strings stay null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 11651:
                shopName = decoder.readString();
                break;
            case 26316:
                tradeType = decoder.readInt();
                break;
            case 29176:
                voucherId = decoder.readInt();
                break;
            case 31070:
                shopId = decoder.readInt();
                break;
            case 40056:
                // The amounts are read as strings, and nothing in this class parses them as
                // numbers.
                settleAmountStr = decoder.readString();
                break;
            case 45765:
                userPayAmountStr = decoder.readString();
                break;
            case 48951:
                amountComment = decoder.readString();
                break;
            case 54915:
                accountId = decoder.readString();
                break;
            case 56500:
                serialNumber = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order is shopId, voucherId, accountId, serialNumber, userPayAmountStr,
        // settleAmountStr, shopName, amountComment, tradeType. The private constructor reads the
        // same sequence, because a Parcel holds no field names.
        dest.writeInt(shopId);
        dest.writeInt(voucherId);
        dest.writeString(accountId);
        dest.writeString(serialNumber);
        dest.writeString(userPayAmountStr);
        dest.writeString(settleAmountStr);
        dest.writeString(shopName);
        dest.writeString(amountComment);
        dest.writeInt(tradeType);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KtvOrderArrayDo() {

    }

    /**
     * Reads ints and strings in exactly the writeToParcel order; any mismatch shifts every later
     * field.
     */
    private KtvOrderArrayDo(Parcel p) {
        shopId = p.readInt();
        voucherId = p.readInt();
        accountId = p.readString();
        serialNumber = p.readString();
        userPayAmountStr = p.readString();
        settleAmountStr = p.readString();
        shopName = p.readString();
        amountComment = p.readString();
        tradeType = p.readInt();
    }
}
