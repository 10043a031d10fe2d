/*
 * Reads a coupon group type, an int code plus a name string, from a keyed Unarchiver stream, and
 * copies the pair through an Android Parcel. DECODER creates an instance only for its one type
 * code, and decode sets each field by its key. The Parcel methods write and read the name before
 * the code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponGroupType implements Parcelable, Decoding {

    public static final DecodingFactory<CouponGroupType> DECODER = new DecodingFactory<CouponGroupType>() {

        @Override
        public CouponGroupType[] createArray(int size) {
            return new CouponGroupType[size];
        }

        @Override
        public CouponGroupType createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 5188) {
                return new CouponGroupType();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponGroupType> CREATOR = new Parcelable.Creator<CouponGroupType>() {

        @Override
        public CouponGroupType createFromParcel(Parcel source) {
            return new CouponGroupType(source);
        }

        @Override
        public CouponGroupType[] newArray(int size) {
            return new CouponGroupType[size];
        }
    };
    public String couponGroupTypeName;
    public int couponGroupType;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Reading stops at a key of zero or less. couponGroupType stays 0 and
            // couponGroupTypeName stays null when their keys are absent, and other keys go to
            // skipAnyObject.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 5188:
                    couponGroupType = unarchiver.readInt();
                    break;
                case 59582:
                    couponGroupTypeName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // String first, then int, because the private constructor reads them in this order.
        // Reversing only one side would read the int slot as a string and the string slot as an
        // int.
        out.writeString(couponGroupTypeName);
        out.writeInt(couponGroupType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponGroupType() {
    }

    private CouponGroupType(Parcel in) {
        couponGroupTypeName = in.readString();
        couponGroupType = in.readInt();
    }
}
