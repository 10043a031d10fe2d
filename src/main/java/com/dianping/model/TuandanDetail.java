/*
 * Describes one item with two ints and three strings, filled from an Unarchiver stream keyed by
 * member codes or copied through a Parcel. DECODER creates a blank instance only for type code
 * 16730, and TuandanListDo uses that factory to decode its list elements. Parcel writing and
 * reading follow the fixed order productType, title, price, onlineStatus, dealId.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuandanDetail implements Parcelable, com.dianping.archive.Decoding
{
    public int productType;
    public String title;
    public String price;
    public int onlineStatus;
    public String dealId;
    public static final DecodingFactory<TuandanDetail> DECODER = new DecodingFactory<TuandanDetail>() {
        public TuandanDetail[] createArray(int length) {
            return new TuandanDetail[length];
        }

        public TuandanDetail createInstance(int hash16) {
            if (hash16 == 16730)
                return new TuandanDetail();
            return null;
        }
    };
    public static final android.os.Parcelable.Creator<TuandanDetail> CREATOR = new android.os.Parcelable.Creator<TuandanDetail>() {
        public TuandanDetail createFromParcel(Parcel in) {
            return new TuandanDetail(in);
        }

        public TuandanDetail[] newArray(int size) {
            return new TuandanDetail[size];
        }
    };

    public void decode(Unarchiver unarchiver)
            throws ArchiveException {
        int hash16;
        do {
            hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0)
                return;
            // The cases are not in numeric order; a switch matches by value, so the order has no
            // effect on which field is set.
            switch (hash16) {
                case 12968:
                    onlineStatus = unarchiver.readInt();
                    break;
                case 14057:
                    title = unarchiver.readString();
                    break;
                case 25128:
                    productType = unarchiver.readInt();
                    break;
                case 65281:
                    // dealId is read as a string here, whereas TuanSettleGroupDetailDo reads the
                    // same code 65281 into an int field. Check the stream type for each class
                    // before reusing a code.
                    dealId = unarchiver.readString();
                    break;
                case 50613:
                    price = unarchiver.readString();
                    break;
                // Any other member is skipped so the loop can read the next code.
                default:
                    unarchiver.skipAnyObject();
            }
        }
        while (true);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(productType);
        out.writeString(title);
        out.writeString(price);
        out.writeInt(onlineStatus);
        out.writeString(dealId);
    }

    public TuandanDetail()
    {
    }

    private TuandanDetail(Parcel in)
    {
        productType = in.readInt();
        title = in.readString();
        price = in.readString();
        onlineStatus = in.readInt();
        dealId = in.readString();
    }
}
