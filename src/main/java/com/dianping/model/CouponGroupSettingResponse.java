/*
 * Holds two arrays of KeyValueDo, useLimitMap and effectiveTimeMap, read from a keyed Unarchiver
 * stream and passed through Android Parcels. DECODER yields a blank instance only for its one type
 * code, and decode fills each array under its own key. The Parcel methods copy useLimitMap before
 * effectiveTimeMap. Elements of both arrays go through KeyValueDo's DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponGroupSettingResponse implements Parcelable, Decoding {

    public static final DecodingFactory<CouponGroupSettingResponse> DECODER = new DecodingFactory<CouponGroupSettingResponse>() {

        @Override
        public CouponGroupSettingResponse[] createArray(int size) {
            return new CouponGroupSettingResponse[size];
        }

        @Override
        public CouponGroupSettingResponse createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 23495) {
                return new CouponGroupSettingResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponGroupSettingResponse> CREATOR = new Parcelable.Creator<CouponGroupSettingResponse>() {

        @Override
        public CouponGroupSettingResponse createFromParcel(Parcel source) {
            return new CouponGroupSettingResponse(source);
        }

        @Override
        public CouponGroupSettingResponse[] newArray(int size) {
            return new CouponGroupSettingResponse[size];
        }
    };
    public KeyValueDo[] useLimitMap;
    public KeyValueDo[] effectiveTimeMap;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Decoding ends at a key of zero or less. The two arrays may arrive in either order,
            // an absent one stays null, and unknown keys go to skipAnyObject.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 7745:
                    effectiveTimeMap = unarchiver.readArray(KeyValueDo.DECODER);
                    break;
                case 43802:
                    useLimitMap = unarchiver.readArray(KeyValueDo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The private constructor reads the arrays in this same order. Swapping these writes alone
        // would load each array into the other field with no error.
        out.writeTypedArray(useLimitMap, flags);
        out.writeTypedArray(effectiveTimeMap, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponGroupSettingResponse() {
    }

    private CouponGroupSettingResponse(Parcel in) {
        useLimitMap = in.createTypedArray(KeyValueDo.CREATOR);
        effectiveTimeMap = in.createTypedArray(KeyValueDo.CREATOR);
    }
}
