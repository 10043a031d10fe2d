/*
 * Holds a shop name and five amount strings: merchant discount, commission, settlement, user
 * payment and dPHuiAmountStr. decode fills them from tagged archive members in any order.
 * writeToParcel and the private constructor pass all six through a Parcel as strings in one fixed
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvOrderDetailRes implements Parcelable, Decoding {

    /**
     * Token 62138 yields an empty instance; other tokens yield null.
     */
    public static final DecodingFactory<KtvOrderDetailRes> DECODER = new DecodingFactory<KtvOrderDetailRes>() {

        @Override
        public KtvOrderDetailRes[] createArray(int size) {
            return new KtvOrderDetailRes[size];
        }

        @Override
        public KtvOrderDetailRes createInstance(int token) {
            if (token == 62138) {
                return new KtvOrderDetailRes();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KtvOrderDetailRes> CREATOR = new Parcelable.Creator<KtvOrderDetailRes>() {

        @Override
        public KtvOrderDetailRes createFromParcel(Parcel source) {

            return new KtvOrderDetailRes(source);
        }

        @Override
        public KtvOrderDetailRes[] newArray(int size) {

            return new KtvOrderDetailRes[size];
        }
    };

    public String merchantDiscountAmount;

    public String commissionAmountStr;

    public String settleAmountStr;

    public String userPayAmountStr;

    public String dPHuiAmountStr;

    public String shopName;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Stops at the first non-positive hash. Hashes 11651, 40056 and 45765 are the ones
        // KtvOrderArrayDo uses for shopName, settleAmountStr and userPayAmountStr. Unknown members
        // are skipped whole, and any member that is not sent leaves its field null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 11651:
                shopName = decoder.readString();
                break;
            case 18808:
                merchantDiscountAmount = decoder.readString();
                break;
            case 36025:
                commissionAmountStr = decoder.readString();
                break;
            case 40056:
                settleAmountStr = decoder.readString();
                break;
            case 45765:
                userPayAmountStr = decoder.readString();
                break;
            case 51647:
                dPHuiAmountStr = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes all six as strings in declaration order. Because every slot is a string, a
        // mismatch with the reader would not fail; it would put values in the wrong fields.
        dest.writeString(merchantDiscountAmount);
        dest.writeString(commissionAmountStr);
        dest.writeString(settleAmountStr);
        dest.writeString(userPayAmountStr);
        dest.writeString(dPHuiAmountStr);
        dest.writeString(shopName);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KtvOrderDetailRes() {

    }

    /**
     * Mirrors writeToParcel: merchantDiscountAmount, commissionAmountStr, settleAmountStr,
     * userPayAmountStr, dPHuiAmountStr, then shopName.
     */
    private KtvOrderDetailRes(Parcel p) {
        merchantDiscountAmount = p.readString();
        commissionAmountStr = p.readString();
        settleAmountStr = p.readString();
        userPayAmountStr = p.readString();
        dPHuiAmountStr = p.readString();
        shopName = p.readString();
    }
}
