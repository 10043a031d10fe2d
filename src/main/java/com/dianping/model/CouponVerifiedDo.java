/*
 * Holds a VerifiedCoupon array together with totalCount, nextStartIndex and an isEnd flag, read
 * from a keyed Unarchiver stream and copied through Android Parcels. DECODER builds an instance
 * only for its one type code, and decode sets fields by key in any order. The Parcel methods use
 * the fixed order totalCount, nextStartIndex, isEnd, list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponVerifiedDo implements Parcelable, Decoding {

    public static final DecodingFactory<CouponVerifiedDo> DECODER = new DecodingFactory<CouponVerifiedDo>() {

        @Override
        public CouponVerifiedDo[] createArray(int size) {
            return new CouponVerifiedDo[size];
        }

        @Override
        public CouponVerifiedDo createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 3560) {
                return new CouponVerifiedDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponVerifiedDo> CREATOR = new Parcelable.Creator<CouponVerifiedDo>() {
        @Override
        public CouponVerifiedDo createFromParcel(Parcel source) {
            return new CouponVerifiedDo(source);
        }

        @Override
        public CouponVerifiedDo[] newArray(int size) {
            return new CouponVerifiedDo[size];
        }
    };
    public int totalCount;
    public int nextStartIndex;
    public boolean isEnd;
    public VerifiedCoupon[] list;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // The loop ends on a key of zero or below. Missing keys leave 0, false or a null list,
            // and unrecognised keys go to skipAnyObject.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 3851:
                    isEnd = unarchiver.readBoolean();
                    break;
                case 9370:
                    list = unarchiver.readArray(VerifiedCoupon.DECODER);
                    break;
                case 22275:
                    nextStartIndex = unarchiver.readInt();
                    break;
                case 34674:
                    totalCount = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(totalCount);
        out.writeInt(nextStartIndex);
        // isEnd travels as an int: true is written as 1 and false as 0.
        out.writeInt(isEnd ? 1 : 0);
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponVerifiedDo() {
    }

    /**
     * Reads the four slots in the order writeToParcel wrote them. Only a 1 in the isEnd slot gives
     * true; 0 or any other value gives false.
     */
    private CouponVerifiedDo(Parcel in) {
        totalCount = in.readInt();
        nextStartIndex = in.readInt();
        isEnd = in.readInt() == 1;
        list = in.createTypedArray(VerifiedCoupon.CREATOR);
    }
}
