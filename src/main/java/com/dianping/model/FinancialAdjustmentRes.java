/*
 * Carries one page of financial adjustment entries with paging state: the FinancialAdjustmentDo
 * list, the index to start the next request from and whether the end was reached. decode reads
 * these from an archive, using FinancialAdjustmentDo.DECODER for each element. The Parcel path
 * writes the array as a typed array before the two ints, and the private constructor reads them
 * back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FinancialAdjustmentRes implements Parcelable, Decoding {

    public static final DecodingFactory<FinancialAdjustmentRes> DECODER = new DecodingFactory<FinancialAdjustmentRes>() {
        public FinancialAdjustmentRes[] createArray(int i) {
            return new FinancialAdjustmentRes[i];
        }

        public FinancialAdjustmentRes createInstance(int i) {
            // Only type id 35756 produces an instance; other ids return null.
            if (i == 35756) {
                return new FinancialAdjustmentRes();
            }
            return null;
        }
    };
    public static final Creator<FinancialAdjustmentRes> CREATOR = new Creator<FinancialAdjustmentRes>() {
        public FinancialAdjustmentRes createFromParcel(Parcel parcel) {
            return new FinancialAdjustmentRes(parcel);
        }

        public FinancialAdjustmentRes[] newArray(int i) {
            return new FinancialAdjustmentRes[i];
        }
    };
    public FinancialAdjustmentDo[] list;
    public int nextStartIndex;
    public boolean isEnd;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            // A hash of zero or less ends the member stream; fields not seen keep their defaults,
            // so nextStartIndex stays 0 and isEnd stays false.
            if (readMemberHash16 <= 0) {
                return;
            }
            switch (readMemberHash16) {
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 9370:
                    this.list = unarchiver.readArray(FinancialAdjustmentDo.DECODER);
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A null list is written by writeTypedArray as length -1 and comes back as null from
        // createTypedArray, so null survives the round trip.
        parcel.writeTypedArray(this.list, i);
        parcel.writeInt(this.nextStartIndex);
        // The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        parcel.writeInt(this.isEnd ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    public FinancialAdjustmentRes() {
    }

    private FinancialAdjustmentRes(Parcel parcel) {
        this.list = parcel.createTypedArray(FinancialAdjustmentDo.CREATOR);
        this.nextStartIndex = parcel.readInt();
        this.isEnd = parcel.readInt() == 1;
    }
}
