/*
 * Holds one shop's id, name, branch name, city id and city name. decode fills them by member hash
 * in any order. The Parcel form is positional and must be read in the order it is written:
 * branchName, cityName, cityId, shopName, shopId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesShopDo implements Parcelable, Decoding{

    public static final DecodingFactory<SalesShopDo> DECODER = new DecodingFactory<SalesShopDo>() {
        @Override
        public SalesShopDo[] createArray(int len) { 
            return new SalesShopDo[len]; 
        }

        @Override
        public SalesShopDo createInstance(int what) { 
            // Only type code 22406 gives an instance; other codes give null.
            return (what == 22406) ? new SalesShopDo() : null; //5786
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // Ends at a hash of zero or below. Unmatched members are skipped, and fields never
            // sent keep null or 0.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 11651:
                    this.shopName = unarchiver.readString();
                    break; 
                case 34843:
                    this.branchName = unarchiver.readString();
                    break; 
                case 31070:
                    this.shopId = unarchiver.readInt();
                    break; 
                case 38996:
                    this.cityId = unarchiver.readInt();
                    break; 
                case 37291:
                    this.cityName = unarchiver.readString();
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesShopDo> CREATOR = new Parcelable.Creator<SalesShopDo>() {
        @Override 
        public SalesShopDo[] newArray(int size) { 
            return new SalesShopDo[size]; 
        }

        @Override
        public SalesShopDo createFromParcel(Parcel in) {
            return new SalesShopDo(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        // No tags go into the parcel. Changing this sequence without the same change in
        // SalesShopDo(Parcel) makes every later read take the wrong value.
        out.writeString(this.branchName);
        out.writeString(this.cityName);
        out.writeInt(this.cityId);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
    }

    public int describeContents() {
        return 0;
    }

    public String shopName;
    /**
     * cityId and shopId are 0 when the stream omits them.
     */
    public int cityId;
    public int shopId;
    public String cityName;
    public String branchName;

    private SalesShopDo(Parcel in){
        this.branchName = in.readString();
        this.cityName = in.readString();
        this.cityId = in.readInt();
        this.shopName = in.readString();
        this.shopId = in.readInt();
    }

    public SalesShopDo() {
    }
}
