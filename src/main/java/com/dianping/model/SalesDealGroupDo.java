/*
 * Holds one deal group's id, name, price and add time, with price and addTime kept as the strings
 * the stream sends. decode fills fields by member hash in any order. The Parcel form is
 * positional, written and read as addTime, price, dealGroupName, dealGroupId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesDealGroupDo implements Parcelable, Decoding{

    public static final DecodingFactory<SalesDealGroupDo> DECODER = new DecodingFactory<SalesDealGroupDo>() {
        @Override
        public SalesDealGroupDo[] createArray(int len) { 
            return new SalesDealGroupDo[len]; 
        }

        @Override
        public SalesDealGroupDo createInstance(int what) { 
            // Only type code 16648 gives an instance; other codes give null.
            return (what == 16648) ? new SalesDealGroupDo() : null; //4108
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // Ends at a hash of zero or below; unmatched hashes are skipped.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 28306:
                    this.dealGroupId = unarchiver.readInt();
                    break; 
                case 50613:
                    this.price = unarchiver.readString();
                    break; 
                case 32812:
                    this.addTime = unarchiver.readString();
                    break; 
                case 59116:
                    this.dealGroupName = unarchiver.readString();
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesDealGroupDo> CREATOR = new Parcelable.Creator<SalesDealGroupDo>() {
        @Override 
        public SalesDealGroupDo[] newArray(int size) { 
            return new SalesDealGroupDo[size]; 
        }

        @Override
        public SalesDealGroupDo createFromParcel(Parcel in) {
            return new SalesDealGroupDo(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // This order differs from the case order in decode, which does not matter there because
        // decode goes by hash. The private constructor, however, must read exactly this sequence.
        out.writeString(this.addTime);
        out.writeString(this.price);
        out.writeString(this.dealGroupName);
        out.writeInt(this.dealGroupId);
    }

    public int describeContents() {
        return 0;
    }

    public String addTime;
    public String price;
    public String dealGroupName;
    /**
     * Stays 0 when the stream has no id member.
     */
    public int dealGroupId;

    private SalesDealGroupDo(Parcel in){
        this.addTime = in.readString();
        this.price = in.readString();
        this.dealGroupName = in.readString();
        this.dealGroupId = in.readInt();
    }

    public SalesDealGroupDo() {
    }
}
