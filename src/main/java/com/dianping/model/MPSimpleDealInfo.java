/*
 * Carries a short deal record (id, names, price text and product type) between the archive decoder
 * and Android parcels. DECODER creates the blank instance for one type code, and decode fills its
 * five fields by member hash. writeToParcel and the private constructor copy the same fields in
 * one shared order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MPSimpleDealInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MPSimpleDealInfo> DECODER = new DecodingFactory<MPSimpleDealInfo>() {
        @Override
        public MPSimpleDealInfo[] createArray(int size) {
            return new MPSimpleDealInfo[size];
        }

        @Override
        public MPSimpleDealInfo createInstance(int type) {
            // Any type code other than this one returns null instead of an instance.
            if (type == 10379) {
                return new MPSimpleDealInfo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MPSimpleDealInfo> CREATOR = new Parcelable.Creator<MPSimpleDealInfo>() {
        @Override
        public MPSimpleDealInfo[] newArray(int size) {
            return new MPSimpleDealInfo[size];
        }

        @Override
        public MPSimpleDealInfo createFromParcel(Parcel source) {
            return new MPSimpleDealInfo(source);
        }
    };

    public String           dealShortName;
    public int              productType;
    public String           dealPrice;
    public String           dealName;
    public int              dealId;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Stops at the first hash that is zero or negative. Members missing from the stream leave
        // their fields at null or 0 on a fresh object.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 7029:
                this.dealName = arg.readString();
                break;
            case 25128:
                this.productType = arg.readInt();
                break;
            case 48622:
                this.dealShortName = arg.readString();
                break;
            case 60981:
                // The price is kept as the string the stream delivers, so no number formatting or
                // rounding happens here.
                this.dealPrice = arg.readString();
                break;
            case 65281:
                this.dealId = arg.readInt();
                break;
            // Skipping keeps the stream position correct for members this class does not map.
            default:
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * Strings and ints alternate here. The private constructor must read them in this same
     * sequence, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(dealShortName);
        out.writeInt(productType);
        out.writeString(dealPrice);
        out.writeString(dealName);
        out.writeInt(dealId);
    }

    public int describeContents() {
        return 0;
    }

    public MPSimpleDealInfo() {
    }

    private MPSimpleDealInfo(Parcel in) {
        this.dealShortName = in.readString();
        this.productType = in.readInt();
        this.dealPrice = in.readString();
        this.dealName = in.readString();
        this.dealId = in.readInt();
    }
}
