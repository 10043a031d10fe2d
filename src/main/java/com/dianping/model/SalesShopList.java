/*
 * Wraps an array of SalesShopDo. It is decoded through SalesShopDo.DECODER under member hash 9370
 * and sent over a Parcel as a typed array whose elements write and read themselves.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesShopList implements Parcelable, Decoding{

    public static final DecodingFactory<SalesShopList> DECODER = new DecodingFactory<SalesShopList>() {
        @Override
        public SalesShopList[] createArray(int len) { 
            return new SalesShopList[len]; 
        }

        @Override
        public SalesShopList createInstance(int what) { 
            // Only type code 24575 gives an instance; other codes give null.
            return (what == 24575) ? new SalesShopList() : null; //5fff
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // Ends at a hash of zero or below; other members are skipped and list stays null if
            // absent.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 9370:
                    this.list = unarchiver.readArray(SalesShopDo.DECODER);
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesShopList> CREATOR = new Parcelable.Creator<SalesShopList>() {
        @Override 
        public SalesShopList[] newArray(int size) { 
            return new SalesShopList[size]; 
        }

        @Override
        public SalesShopList createFromParcel(Parcel in) {
            return new SalesShopList(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // writeTypedArray pairs with createTypedArray(SalesShopDo.CREATOR) in the constructor.
        // That pairing relies on SalesShopDo's own write and read order agreeing.
        out.writeTypedArray(this.list, i);
    }

    public int describeContents() {
        return 0;
    }

    public SalesShopDo[] list;

    private SalesShopList(Parcel in){
        this.list = in.createTypedArray(SalesShopDo.CREATOR);
    }

    public SalesShopList() {
    }
}
