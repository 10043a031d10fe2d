/*
 * Wraps an array of SalesDealGroupDo. decode fills it through SalesDealGroupDo.DECODER under hash
 * 9370, the same hash SalesContactsList and SalesShopList use for their arrays. The Parcel form
 * carries it as a typed array whose elements write and read themselves.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesDealGroupList implements Parcelable, Decoding{

    public static final DecodingFactory<SalesDealGroupList> DECODER = new DecodingFactory<SalesDealGroupList>() {
        @Override
        public SalesDealGroupList[] createArray(int len) { 
            return new SalesDealGroupList[len]; 
        }

        @Override
        public SalesDealGroupList createInstance(int what) { 
            // Only type code 36051 gives an instance; other codes give null.
            return (what == 36051) ? new SalesDealGroupList() : null; //8cd3
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            if (memberId <= 0) {
                // Ends at a hash of zero or below; other members are skipped and list stays null
                // if absent.
                break;
            }
            switch (memberId) {
                case 9370:
                    this.list = unarchiver.readArray(SalesDealGroupDo.DECODER);
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesDealGroupList> CREATOR = new Parcelable.Creator<SalesDealGroupList>() {
        @Override 
        public SalesDealGroupList[] newArray(int size) { 
            return new SalesDealGroupList[size]; 
        }

        @Override
        public SalesDealGroupList createFromParcel(Parcel in) {
            return new SalesDealGroupList(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeTypedArray(this.list, i);
    }

    public int describeContents() {
        return 0;
    }

    public SalesDealGroupDo[] list;

    private SalesDealGroupList(Parcel in){
        // createTypedArray rebuilds each element with SalesDealGroupDo.CREATOR, matching
        // writeTypedArray in writeToParcel.
        this.list = in.createTypedArray(SalesDealGroupDo.CREATOR);
    }

    public SalesDealGroupList() {
    }
}
