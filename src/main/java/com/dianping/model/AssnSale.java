/*
 * Holds two strings, salePhone and saleName, filled either by decode from the archive stream or by
 * CREATOR from a Parcel; writeToParcel writes them in the order the private constructor reads them
 * back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AssnSale implements Parcelable, Decoding {

    public static final DecodingFactory<AssnSale> DECODER = new DecodingFactory<AssnSale>() {
        public AssnSale[] createArray(int size) {
            return (new AssnSale[size]);
        }

        // Only type code 19999 produces an instance; any other code returns null.
        public AssnSale createInstance(int type) {
            switch (type) {
                case 19999:
                    return new AssnSale();
                default:
                    return null;
            }
        }
    };

    public static final Creator<AssnSale> CREATOR = new Creator<AssnSale>() {
        @Override
        public AssnSale createFromParcel(Parcel source) {
            return new AssnSale(source);
        }

        @Override
        public AssnSale[] newArray(int size) {
            return new AssnSale[size];
        }
    };

    public String salePhone;

    public String saleName;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key/value pairs until a key of zero or less; unknown keys have their value
        // skipped, and fields absent from the stream stay null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 45523:
                    salePhone = decoder.readString();
                    break;
                case 57519:
                    saleName = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public AssnSale() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The order here must match the private constructor (salePhone first, then saleName),
        // since the Parcel stores the values without names.
        parcel.writeString(salePhone);
        parcel.writeString(saleName);
    }

    private AssnSale(Parcel source) {
        salePhone = source.readString();
        saleName = source.readString();
    }
}
