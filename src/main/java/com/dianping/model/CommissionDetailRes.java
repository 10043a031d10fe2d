/*
 * Carries one page of per-shop commission details along with paging state: the start index for the
 * next request and an end flag. DECODER creates an instance and decode reads its tagged members
 * from an Unarchiver. The private Parcel constructor reverses writeToParcel. The parcel format is
 * positional, so both methods must keep the same order of int, int, array, which differs from the
 * order the fields are declared in.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommissionDetailRes implements Parcelable, Decoding {

    public static final DecodingFactory<CommissionDetailRes> DECODER = new DecodingFactory<CommissionDetailRes>() {
        @Override
        public CommissionDetailRes[] createArray(int size) {
            return new CommissionDetailRes[size];
        }

        @Override
        public CommissionDetailRes createInstance(int memberHash16) {
            // Any tag but this one returns null rather than an instance.
            if (memberHash16 == 0x24eb)
                return new CommissionDetailRes();
            return null;
        }
    };

    public static final Parcelable.Creator<CommissionDetailRes> CREATOR = new Parcelable.Creator<CommissionDetailRes>() {
        @Override
        public CommissionDetailRes createFromParcel(Parcel in) {
            return new CommissionDetailRes(in);
        }
        @Override
        public CommissionDetailRes[] newArray(int size) {
            return new CommissionDetailRes[size];
        }
    };

    /**
    * 小伙伴列表
    */
    public BranchShopIdCommissionDetails[] commissionDetails;

    /**
    * 下一页Index
    */
    public int nextStartIndex;

    /**
    * 是否是最后一页，true,没有更多信息
    */
    public boolean isEnd;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Stops at the first tag of zero or less; absent members stay at their defaults, so a
        // payload with no end member leaves isEnd false and nextStartIndex 0.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x9cc3: // commissionDetails
            {
                commissionDetails = in.readArray(BranchShopIdCommissionDetails.DECODER);
                break;
            }
            case 0x5703: // nextStartIndex
            {
                nextStartIndex = in.readInt();
                break;
            }
            case 0x0f0b: // isEnd
            {
                isEnd = in.readBoolean();
                break;
            }
            // Skipping unknown members keeps the reader in step with the stream.
            default: {
                in.skipAnyObject();
                break;
            }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(nextStartIndex);
        // The flag travels as an int: true writes 1 and false writes 0.
        out.writeInt((isEnd ? 1 : 0));
        out.writeTypedArray(commissionDetails, flags);
    }

    public CommissionDetailRes() {
    }

    private CommissionDetailRes(Parcel in) {
        nextStartIndex = in.readInt();
        // Only an exact 1 reads as true; 0 or any other value gives false, which matches what
        // writeToParcel emits.
        isEnd = in.readInt() == 1;
        commissionDetails = in.createTypedArray(BranchShopIdCommissionDetails.CREATOR);
    }

}
