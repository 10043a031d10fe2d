/*
 * Carries one settlement row of sixteen fields, filled either from an Unarchiver stream keyed by
 * 16-bit member codes or from a Parcel. DECODER creates an empty instance only for type code 1645.
 * decode then assigns each recognized member and leaves the rest at Java defaults (0, false or
 * null). writeToParcel and the private Parcel constructor must walk the fields in the same order,
 * because the parcel holds bare values with no field tags.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanSettleGroupDetailDo implements Parcelable, com.dianping.archive.Decoding
{
    public int payPlanId;
    public int tuanDeductGroupType;
    public String comment;
    public boolean hasDetail;
    public int accountSettleDetailType;
    public int isOld;
    public int dealQuantity;
    public String dealName;
    public int auditType;
    public int customerId;
    public int dealId;
    public String totalAmountStr;
    public int ticketQuantity;
    public String shopName;
    public int verifyShopId;
    public String accountId;
    /**
     * Instances are built here empty, and TuanSettleGroupDetailRes passes this factory to
     * readArray to decode each element of its list.
     */
    public static final DecodingFactory<TuanSettleGroupDetailDo> DECODER = new DecodingFactory<TuanSettleGroupDetailDo>() {
        public TuanSettleGroupDetailDo[] createArray(int length) {
            return new TuanSettleGroupDetailDo[length];
        }

        public TuanSettleGroupDetailDo createInstance(int hash16) {
            if (hash16 == 1645)
                return new TuanSettleGroupDetailDo();
            return null;
        }
    };
    /**
     * Android uses this to rebuild instances from a parcel; it delegates to the private
     * constructor, which reads in writeToParcel's order.
     */
    public static final android.os.Parcelable.Creator<TuanSettleGroupDetailDo> CREATOR = new android.os.Parcelable.Creator<TuanSettleGroupDetailDo>() {
        public TuanSettleGroupDetailDo createFromParcel(Parcel in) {
            return new TuanSettleGroupDetailDo(in);
        }

        public TuanSettleGroupDetailDo[] newArray(int size) {
            return new TuanSettleGroupDetailDo[size];
        }
    };

    /**
     * Loops until readMemberHash16 returns zero or a negative value, which ends this object's
     * members. A member that appears twice simply overwrites the earlier value.
     */
    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            // Each case must read exactly the type the stream holds for that member, such as
            // readBoolean for 38823 and readString for 54915. Reading the wrong type would
            // misalign every later member.
            switch (hash16) {
                case 7029:
                    dealName = unarchiver.readString();
                    break;
                case 7649:
                    comment = unarchiver.readString();
                    break;
                case 9759:
                    accountSettleDetailType = unarchiver.readInt();
                    break;
                case 11373:
                    verifyShopId = unarchiver.readInt();
                    break;
                case 11651:
                    shopName = unarchiver.readString();
                    break;
                case 13383:
                    isOld = unarchiver.readInt();
                    break;
                case 14052:
                    tuanDeductGroupType = unarchiver.readInt();
                    break;
                case 19942:
                    payPlanId = unarchiver.readInt();
                    break;
                case 24283:
                    ticketQuantity = unarchiver.readInt();
                    break;
                case 26690:
                    totalAmountStr = unarchiver.readString();
                    break;
                case 28776:
                    dealQuantity = unarchiver.readInt();
                    break;
                case 38823:
                    hasDetail = unarchiver.readBoolean();
                    break;
                case 54915:
                    accountId = unarchiver.readString();
                    break;
                case 56165:
                    auditType = unarchiver.readInt();
                    break;
                case 64811:
                    customerId = unarchiver.readInt();
                    break;
                case 65281:
                    dealId = unarchiver.readInt();
                    break;
                // Unknown members are skipped whole, so decoding continues with the next member
                // code.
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
     * Field order here is the wire order. Inserting, removing or reordering a write needs the same
     * change in the Parcel constructor, or every later value is read into the wrong field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(payPlanId);
        out.writeInt(tuanDeductGroupType);
        out.writeString(comment);
        // The boolean travels as an int, 1 for true and 0 for false.
        out.writeInt(hasDetail ? 1 : 0);
        out.writeInt(accountSettleDetailType);
        out.writeInt(isOld);
        out.writeInt(dealQuantity);
        out.writeString(dealName);
        out.writeInt(auditType);
        out.writeInt(customerId);
        out.writeInt(dealId);
        out.writeString(totalAmountStr);
        out.writeInt(ticketQuantity);
        out.writeString(shopName);
        out.writeInt(verifyShopId);
        out.writeString(accountId);
    }

    public TuanSettleGroupDetailDo()
    {
    }

    private TuanSettleGroupDetailDo(Parcel in)
    {
        payPlanId = in.readInt();
        tuanDeductGroupType = in.readInt();
        comment = in.readString();
        // Only exactly 1 restores true; 0 or any other int yields false.
        boolean value = false;
        if (in.readInt() == 1)
            value = true;
        hasDetail = value;
        accountSettleDetailType = in.readInt();
        isOld = in.readInt();
        dealQuantity = in.readInt();
        dealName = in.readString();
        auditType = in.readInt();
        customerId = in.readInt();
        dealId = in.readInt();
        totalAmountStr = in.readString();
        ticketQuantity = in.readInt();
        shopName = in.readString();
        verifyShopId = in.readInt();
        accountId = in.readString();
    }
}
