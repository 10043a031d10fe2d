/*
 * Carries a single promoId, read from a keyed Unarchiver stream and copied through an Android
 * Parcel as one int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponDetailRequest implements Parcelable, Decoding {

    public static final DecodingFactory<CouponDetailRequest> DECODER = new DecodingFactory<CouponDetailRequest>() {

        @Override
        public CouponDetailRequest[] createArray(int size) {
            return new CouponDetailRequest[size];
        }

        @Override
        public CouponDetailRequest createInstance(int type) {
            // Only this one type code produces an instance; any other code gets null.
            if (type == 57588) {
                return new CouponDetailRequest();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponDetailRequest> CREATOR = new Parcelable.Creator<CouponDetailRequest>() {
        @Override
        public CouponDetailRequest createFromParcel(Parcel source) {
            return new CouponDetailRequest(source);
        }

        @Override
        public CouponDetailRequest[] newArray(int size) {
            return new CouponDetailRequest[size];
        }
    };
    public int promoId;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Loops until a key of zero or below. promoId stays 0 if its key never arrives and
            // takes the last value if the key repeats. Any other key goes to skipAnyObject without
            // changing promoId.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 12960:
                    promoId = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel holds just this one int, which the private constructor reads back. For
        // example, promoId 7 is written as a single int and restored as 7.
        out.writeInt(promoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponDetailRequest() {
    }

    private CouponDetailRequest(Parcel in) {
        promoId = in.readInt();
    }
}
