/*
 * Holds a title with a total money and a total count, all kept as strings exactly as the stream
 * sends them. decode fills them by member hash in any order. The Parcel form is positional,
 * written and read as totalMoney, totalCount, title.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SanctumItemDo implements Parcelable, Decoding{

    public static final DecodingFactory<SanctumItemDo> DECODER = new DecodingFactory<SanctumItemDo>() {
        @Override
        public SanctumItemDo[] createArray(int len) { 
            return new SanctumItemDo[len]; 
        }

        @Override
        public SanctumItemDo createInstance(int what) { 
            // Only type code 12650 gives an instance; other codes give null.
            return (what == 12650) ? new SanctumItemDo() : null; //316a
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // Ends at a hash of zero or below. Unmatched members are skipped, leaving their fields
            // null.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 14057:
                    this.title = unarchiver.readString();
                    break; 
                case 53306:
                    this.totalMoney = unarchiver.readString();
                    break; 
                case 34674:
                    this.totalCount = unarchiver.readString();
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SanctumItemDo> CREATOR = new Parcelable.Creator<SanctumItemDo>() {
        @Override 
        public SanctumItemDo[] newArray(int size) { 
            return new SanctumItemDo[size]; 
        }

        @Override
        public SanctumItemDo createFromParcel(Parcel in) {
            return new SanctumItemDo(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The private constructor reads these three strings in this same order. Since no tags are
        // written, swapping two lines on one side only would swap the values.
        out.writeString(this.totalMoney);
        out.writeString(this.totalCount);
        out.writeString(this.title);
    }

    public int describeContents() {
        return 0;
    }

    public String totalMoney;
    public String totalCount;
    public String title;

    private SanctumItemDo(Parcel in){
        this.totalMoney = in.readString();
        this.totalCount = in.readString();
        this.title = in.readString();
    }

    public SanctumItemDo() {
    }
}
