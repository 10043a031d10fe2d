/*
 * Holds five values: payPlanId, accountId, shopId, pageGroupType and accountTimeStr. decode fills
 * them from tagged archive members. writeToParcel and the private constructor copy them through a
 * Parcel in a fixed positional order that mixes ints and strings.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvOrderListReq implements Parcelable, Decoding {

    /**
     * Token 62786 yields an empty instance; other tokens yield null.
     */
    public static final DecodingFactory<KtvOrderListReq> DECODER = new DecodingFactory<KtvOrderListReq>() {

        @Override
        public KtvOrderListReq[] createArray(int size) {
            return new KtvOrderListReq[size];
        }

        @Override
        public KtvOrderListReq createInstance(int token) {
            if (token == 62786) {
                return new KtvOrderListReq();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KtvOrderListReq> CREATOR = new Parcelable.Creator<KtvOrderListReq>() {

        @Override
        public KtvOrderListReq createFromParcel(Parcel source) {

            return new KtvOrderListReq(source);
        }

        @Override
        public KtvOrderListReq[] newArray(int size) {

            return new KtvOrderListReq[size];
        }
    };

    public int payPlanId;

    public String accountId;

    public int shopId;

    public int pageGroupType;

    public String accountTimeStr;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a non-positive member hash. Hashes 31070 and 54915 are the ones
        // KtvOrderArrayDo uses for shopId and accountId. Unrecognized members are skipped, and
        // missing ints stay 0 and missing strings stay null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 19942:
                payPlanId = decoder.readInt();
                break;
            case 31070:
                shopId = decoder.readInt();
                break;
            case 49559:
                accountTimeStr = decoder.readString();
                break;
            case 54915:
                accountId = decoder.readString();
                break;
            case 56103:
                pageGroupType = decoder.readInt();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The sequence int, string, int, int, string must match the private constructor exactly;
        // reading an int where a string was written would shift every later field.
        dest.writeInt(payPlanId);
        dest.writeString(accountId);
        dest.writeInt(shopId);
        dest.writeInt(pageGroupType);
        dest.writeString(accountTimeStr);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KtvOrderListReq() {

    }

    /**
     * Reads payPlanId, accountId, shopId, pageGroupType and accountTimeStr, which is the
     * writeToParcel order.
     */
    private KtvOrderListReq(Parcel p) {
        payPlanId = p.readInt();
        accountId = p.readString();
        shopId = p.readInt();
        pageGroupType = p.readInt();
        accountTimeStr = p.readString();
    }
}
