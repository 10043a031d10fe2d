/*
 * Holds six values, one string and five ints, filled member by member from an Unarchiver stream or
 * restored from a Parcel. DECODER yields an empty instance only for type code 117, and decode then
 * sets whichever members appear. Several member codes, such as 13383, 19942, 54915 and 64811, map
 * to the same field names as in TuanSettleGroupDetailDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanSettleGroupDetailReq implements Parcelable, com.dianping.archive.Decoding
{
    public int isOld;
    public int payPlanId;
    public String accountId;
    public int pageGroupType;
    public int customerId;
    public int groupMode;
    public static final DecodingFactory<TuanSettleGroupDetailReq> DECODER = new DecodingFactory<TuanSettleGroupDetailReq>() {
        public TuanSettleGroupDetailReq[] createArray(int length) {
            return new TuanSettleGroupDetailReq[length];
        }

        public TuanSettleGroupDetailReq createInstance(int hash16) {
            if (hash16 == 117)
                return new TuanSettleGroupDetailReq();
            return null;
        }
    };
    public static final android.os.Parcelable.Creator<TuanSettleGroupDetailReq> CREATOR = new android.os.Parcelable.Creator<TuanSettleGroupDetailReq>() {
        public TuanSettleGroupDetailReq createFromParcel(Parcel in) {
            return new TuanSettleGroupDetailReq(in);
        }

        public TuanSettleGroupDetailReq[] newArray(int size) {
            return new TuanSettleGroupDetailReq[size];
        }
    };

    /**
     * Ends at the first member code of zero or below. Fields absent from the stream keep their
     * previous values, which for a fresh instance are 0 or null.
     */
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            switch (hash16) {
                case 13383:
                    isOld = unarchiver.readInt();
                    break;
                case 19942:
                    payPlanId = unarchiver.readInt();
                    break;
                case 29608:
                    groupMode = unarchiver.readInt();
                    break;
                case 54915:
                    accountId = unarchiver.readString();
                    break;
                case 56103:
                    pageGroupType = unarchiver.readInt();
                    break;
                case 64811:
                    customerId = unarchiver.readInt();
                    break;
                // Unrecognized members are consumed by skipAnyObject, so the stream stays aligned
                // for the next code.
                default:
                    unarchiver.skipAnyObject();
            }
        }
        while (true);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the exact order the private constructor reads. For example, accountId is the third
     * value, so it must stay between payPlanId and pageGroupType on both sides.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isOld);
        out.writeInt(payPlanId);
        out.writeString(accountId);
        out.writeInt(pageGroupType);
        out.writeInt(customerId);
        out.writeInt(groupMode);
    }

    public TuanSettleGroupDetailReq()
    {
    }

    private TuanSettleGroupDetailReq(Parcel in)
    {
        isOld = in.readInt();
        payPlanId = in.readInt();
        accountId = in.readString();
        pageGroupType = in.readInt();
        customerId = in.readInt();
        groupMode = in.readInt();
    }
}
