/*
 * Carries a business card (shop name and id, branch, city, phone and picture URL) and converts it
 * between the DP archive stream, an Android Parcel, a DPObject and JSON. decode and the private
 * Parcel constructor both read int tags, each followed by a value, and dispatch on the tag, so
 * fields may come in any order. writeToParcel produces that tagged stream and closes it with -1. A
 * field missing from a stream stays null or 0, because the no-argument constructor sets nothing.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusinessCardDO implements Parcelable, Decoding, Serializable {
    /**
     * Only type 47158 yields an instance; every other type gives null, so whoever uses the archive
     * reader's result must handle null.
     */
    public static final DecodingFactory<BusinessCardDO> DECODER = new DecodingFactory<BusinessCardDO>() {
        public BusinessCardDO[] createArray(int size) {
            return new BusinessCardDO[size];
        }

        public BusinessCardDO createInstance(int type) {
            if (type == 47158) {
                return new BusinessCardDO();
            }
            return null;
        }
    };
    public static final Creator<BusinessCardDO> CREATOR = new Creator<BusinessCardDO>() {
        public BusinessCardDO createFromParcel(Parcel parcel) {
            return new BusinessCardDO(parcel);
        }

        public BusinessCardDO[] newArray(int size) {
            return new BusinessCardDO[size];
        }
    };

    @SerializedName("userPicUrl")
    public String userPicUrl;

    @SerializedName("branchName")
    public String branchName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("cityName")
    public String cityName;

    @SerializedName("shopId")
    public int shopId;

    @SerializedName("shopName")
    public String shopName;

    /**
     * Reads members until readMemberHash16 gives zero or less. An unknown tag's value is skipped,
     * so later members stay aligned, and a repeated tag overwrites the earlier value.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                return;
            }
            switch (hash16) {
                case 4629:
                    userPicUrl = unarchiver.readString();
                    break;
                case 9193:
                    branchName = unarchiver.readString();
                    break;
                case 13467:
                    shopId = unarchiver.readInt();
                    break;
                case 15157:
                    phone = unarchiver.readString();
                    break;
                case 29140:
                    cityName = unarchiver.readString();
                    break;
                case 46537:
                    shopName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Each tag must be followed by the kind of value the Parcel constructor reads for it: an int
     * for shopId and a string for every other field. The trailing -1 is what ends the read loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(9193);
        out.writeString(branchName);
        out.writeInt(15157);
        out.writeString(phone);
        out.writeInt(29140);
        out.writeString(cityName);
        out.writeInt(13467);
        out.writeInt(shopId);
        out.writeInt(4629);
        out.writeString(userPicUrl);
        out.writeInt(46537);
        out.writeString(shopName);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public BusinessCardDO() {
    }

    /**
     * Loops on tags until the -1 terminator. Because it matches by tag, the write order in
     * writeToParcel does not need to follow the case order here.
     */
    private BusinessCardDO(Parcel parcel) {
        while (true) {
            int hash16 = parcel.readInt();
            if (hash16 == -1) {
                return;
            }
            switch (hash16) {
                case 4629:
                    userPicUrl = parcel.readString();
                    break;
                case 9193:
                    branchName = parcel.readString();
                    break;
                case 13467:
                    shopId = parcel.readInt();
                    break;
                case 15157:
                    phone = parcel.readString();
                    break;
                case 29140:
                    cityName = parcel.readString();
                    break;
                case 46537:
                    shopName = parcel.readString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty input gives null, not an empty array; a null element maps to null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(BusinessCardDO[] array) {
        DPObject[] dPObjectArray = null;
        if (array != null) {
            if (array != null) {
                if (array.length > 0) {
                    dPObjectArray = new DPObject[array.length];
                    int length = array.length;

                    for (int i = 0; i < length; ++i) {
                        if (array[i] != null) {
                            dPObjectArray[i] = array[i].toDPObject();
                        } else {
                            dPObjectArray[i] = null;
                        }
                    }
                }
            }
        }

        return dPObjectArray;
    }

    /**
     * The keys match the Gson names on the fields, so the DPObject and JSON forms use the same
     * field names.
     */
    public DPObject toDPObject() {
        return (new DPObject("BusinessCardDO")).edit().putString("branchName", branchName).putString("phone", phone).putString("cityName", cityName).putInt("shopId", shopId).putString("userPicUrl", userPicUrl).putString("shopName", shopName).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
