/*
 * Holds the parameters of a settlement group detail query: account id, pay plan id and page group
 * type. It can be filled by decode from an Unarchiver stream or carried across Android components
 * in a Parcel. Parcel order is accountId, payPlanId and then pageGroupType, on both the write and
 * the read side.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvSettleGroupDetailReq implements Parcelable, Decoding {

    /**
     * Creates an object only for type key 3143 and returns null for any other key.
     */
    public static final DecodingFactory<KtvSettleGroupDetailReq> DECODER = new DecodingFactory<KtvSettleGroupDetailReq>() {
        public KtvSettleGroupDetailReq[] createArray(int size) {
            return new KtvSettleGroupDetailReq[size];
        }

        public KtvSettleGroupDetailReq createInstance(int hash16) {
            switch (hash16) {
                case 3143: {
                    return new KtvSettleGroupDetailReq();
                }
                default: {
                    return null;
                }
            }
        }
    };
    public static final Creator<KtvSettleGroupDetailReq> CREATOR = new Creator<KtvSettleGroupDetailReq>() {
        public KtvSettleGroupDetailReq createFromParcel(Parcel source) {
            return new KtvSettleGroupDetailReq(source);
        }

        public KtvSettleGroupDetailReq[] newArray(int size) {
            return new KtvSettleGroupDetailReq[size];
        }
    };
    public String accountId;
    public int payPlanId;
    public int pageGroupType;

    /**
     * Reads keyed members until a non-positive key. Keys 19942 and 54915 are the same ones
     * KtvSettleGroupDetailDo uses for payPlanId and accountId. Key 56103 fills pageGroupType,
     * which that class does not have. Other keys are skipped, and fields never sent keep their
     * prior values.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey <= 0) {
                break;
            }
            switch (memberKey) {
                case 19942: {
                    payPlanId = decoder.readInt();
                    continue;
                }
                case 54915: {
                    accountId = decoder.readString();
                    continue;
                }
                case 56103: {
                    pageGroupType = decoder.readInt();
                    continue;
                }
                default: {
                    decoder.skipAnyObject();
                }
            }
        }
    }

    /**
     * Writes the string first and then the two ints. The private constructor reads them back in
     * that order, since a Parcel keeps no field names.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeInt(payPlanId);
        dest.writeInt(pageGroupType);
    }

    public int describeContents() {
        return 0;
    }

    public KtvSettleGroupDetailReq() {
    }

    /**
     * Must stay in step with writeToParcel. Swapping payPlanId and pageGroupType here would
     * silently exchange their values.
     */
    private KtvSettleGroupDetailReq(Parcel source) {
        this.accountId = source.readString();
        this.payPlanId = source.readInt();
        this.pageGroupType = source.readInt();
    }
}
