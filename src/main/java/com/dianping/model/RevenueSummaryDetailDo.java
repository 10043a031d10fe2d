/*
 * Groups a BusinessRevenueSummaryDo with a SummaryRevenuePrimaryDoList and moves the pair between
 * an Unarchiver stream and a Parcel. decode hands each member to the nested type's own DECODER by
 * member hash. writeToParcel and the private Parcel constructor pass both as nested Parcelables in
 * one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class RevenueSummaryDetailDo implements Parcelable, Decoding {

    public static final DecodingFactory<RevenueSummaryDetailDo> DECODER = new DecodingFactory<RevenueSummaryDetailDo>() {
        @Override
        public RevenueSummaryDetailDo[] createArray(int len) {
            return new RevenueSummaryDetailDo[len];
        }

        @Override
        public RevenueSummaryDetailDo createInstance(int what) {
            // Only type code 16198 yields an instance; any other code yields null.
            return (what == 16198) ? new RevenueSummaryDetailDo() : null;
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // Stops at a hash of zero or below. Unmatched members are skipped, and a member never
            // sent stays null.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 58662:
                    this.businessRevenueSummaryDo = unarchiver.readObject(BusinessRevenueSummaryDo.DECODER);
                    break;
                case 740:
                    this.summaryRevenuePrimaryDoList = unarchiver.readObject(SummaryRevenuePrimaryDoList.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public static final Parcelable.Creator<RevenueSummaryDetailDo> CREATOR = new Parcelable.Creator<RevenueSummaryDetailDo>() {
        @Override
        public RevenueSummaryDetailDo[] newArray(int size) {
            return new RevenueSummaryDetailDo[size];
        }

        @Override
        public RevenueSummaryDetailDo createFromParcel(Parcel in) {
            return new RevenueSummaryDetailDo(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The list goes first and the business summary second. The Parcel constructor reads in
        // that same order, so the two must change together.
        out.writeParcelable(this.summaryRevenuePrimaryDoList, i);
        out.writeParcelable(this.businessRevenueSummaryDo, i);
    }

    public int describeContents() {
        return 0;
    }

    public SummaryRevenuePrimaryDoList summaryRevenuePrimaryDoList;
    public BusinessRevenueSummaryDo businessRevenueSummaryDo;

    private RevenueSummaryDetailDo(Parcel in){
        // Each read uses a SingleClassLoader for the class that the result is then cast to.
        this.summaryRevenuePrimaryDoList = (SummaryRevenuePrimaryDoList) in.readParcelable(new SingleClassLoader(SummaryRevenuePrimaryDoList.class));
        this.businessRevenueSummaryDo = (BusinessRevenueSummaryDo) in.readParcelable(new SingleClassLoader(BusinessRevenueSummaryDo.class));
    }

    public RevenueSummaryDetailDo() {
    }
}
