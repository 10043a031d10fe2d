/*
 * Models one shop entry as a name with an array of CommonPairDo pairs. It is read from the archive
 * stream through DECODER and decode, and passed between Android components through CREATOR and
 * writeToParcel. Both parcel paths put the pair array first and the shop name second.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ProjectShopItemDo implements Parcelable, Decoding {
    public static final DecodingFactory<ProjectShopItemDo> DECODER = new DecodingFactory<ProjectShopItemDo>() {
        public ProjectShopItemDo[] createArray(int size) {
            return new ProjectShopItemDo[size];
        }

        public ProjectShopItemDo createInstance(int token) {
            // Only token 35912 creates an instance; every other token returns null.
            if (token == 35912) {
                return new ProjectShopItemDo();
            }
            return null;
        }
    };
    public static final Creator<ProjectShopItemDo> CREATOR = new Creator<ProjectShopItemDo>() {
        public ProjectShopItemDo createFromParcel(Parcel parcel) {
            return new ProjectShopItemDo(parcel);
        }

        public ProjectShopItemDo[] newArray(int size) {
            return new ProjectShopItemDo[size];
        }
    };
    public String shopName;
    public CommonPairDo[] pairDoList;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 11651:
                    this.shopName = unarchiver.readString();
                    break;
                case 14958:
                    // The nested array is decoded with CommonPairDo's own factory, so each element
                    // is built and filled by that class.
                    this.pairDoList = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // writeTypedArray records a null array as a length of -1, which createTypedArray turns
        // back into null, so an absent pair list survives the round trip.
        parcel.writeTypedArray(this.pairDoList, flags);
        parcel.writeString(this.shopName);
    }

    public int describeContents() {
        return 0;
    }

    private ProjectShopItemDo(Parcel parcel) {
        this.pairDoList = parcel.createTypedArray(CommonPairDo.CREATOR);
        this.shopName = parcel.readString();
    }

    public ProjectShopItemDo() {
    }
}
