/*
 * Pairs an int shopId with an array of ShanDetailData, filled from a keyed Unarchiver stream and
 * copied across Android Parcels. DECODER makes an empty instance for its one type code, and decode
 * assigns fields by key. The Parcel pair writes and reads shopId before the array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponData implements Parcelable, Decoding {

    public static final DecodingFactory<CouponData> DECODER = new DecodingFactory<CouponData>() {

        @Override
        public CouponData[] createArray(int size) {
            return new CouponData[size];
        }

        @Override
        public CouponData createInstance(int type) {
            if (type == 3632) {
                return new CouponData();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponData> CREATOR = new Parcelable.Creator<CouponData>() {

        @Override
        public CouponData createFromParcel(Parcel source) {
            return new CouponData(source);
        }

        @Override
        public CouponData[] newArray(int size) {
            return new CouponData[size];
        }
    };
    public int shopId;
    public ShanDetailData[] shopData;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A key of zero or below ends decoding. A missing key leaves shopId at 0 and shopData
            // null, a repeated key keeps the last value, and unknown keys go to skipAnyObject.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 31070:
                    shopId = unarchiver.readInt();
                    break;
                case 55518:
                    shopData = unarchiver.readArray(ShanDetailData.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The private constructor reads the int first and then the typed array, so these two
        // writes must keep this order. A null shopData is still written by writeTypedArray and
        // comes back as null.
        out.writeInt(shopId);
        out.writeTypedArray(shopData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponData() {
    }

    private CouponData(Parcel in) {
        shopId = in.readInt();
        shopData = in.createTypedArray(ShanDetailData.CREATOR);
    }
}
