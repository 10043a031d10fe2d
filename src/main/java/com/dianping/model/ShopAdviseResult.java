/*
 * Wraps a list of ShopAdviseDetail entries plus a picture URL, filled either from an Unarchiver
 * stream by decode or from an Android Parcel through CREATOR. DECODER creates an instance only for
 * protocol 0x9aac and returns null otherwise. Nested entries are decoded and parceled by handing
 * them to ShopAdviseDetail's own DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAdviseResult implements Parcelable, Decoding {

    public static final DecodingFactory<ShopAdviseResult> DECODER = new DecodingFactory<ShopAdviseResult>() {
        public ShopAdviseResult[] createArray(int size) {
            return (new ShopAdviseResult[size]);
        }

        public ShopAdviseResult createInstance(int protocol) {
            switch (protocol) {
            case 0x9aac:
                return new ShopAdviseResult();
            default:
                return null;
            }
        }
    };

    public ShopAdviseDetail[] shopAdviseList;
    public String picURL;
    public static final Parcelable.Creator<ShopAdviseResult> CREATOR = new Parcelable.Creator<ShopAdviseResult>() {

        public ShopAdviseResult createFromParcel(Parcel in) {
            return new ShopAdviseResult(in);
        }

        public ShopAdviseResult[] newArray(int size) {
            return new ShopAdviseResult[size];
        }
    };

    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // Loops until a key of zero or below. Unknown keys are passed to skipAnyObject, so extra
        // members in the stream do not stop decoding.
        do {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
            case 0x5e9e:
                shopAdviseList = decoder.readArray(ShopAdviseDetail.DECODER);
                continue;
            case 0x11dc:
                picURL = decoder.readString();
                continue;
            default:
                decoder.skipAnyObject();
                break;
            }
        } while (true);
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The typed array goes first and picURL second, and the private constructor reads them in
        // the same order. Its createTypedArray call must use ShopAdviseDetail.CREATOR to rebuild
        // what writeTypedArray wrote here, including a null array.
        parcel.writeTypedArray(shopAdviseList, i);
        parcel.writeString(picURL);
    }

    public int describeContents() {
        return 0;
    }

    public ShopAdviseResult() {
    }

    private ShopAdviseResult(Parcel parcel) {
        shopAdviseList = parcel.createTypedArray(ShopAdviseDetail.CREATOR);
        picURL = parcel.readString();
    }
}
