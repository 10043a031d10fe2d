/*
 * Holds a first-shop string and an array of CityShopListItem entries, and converts them between an
 * archive stream, an Android Parcel, a DPObject and JSON. The archive path starts with DECODER
 * creating an empty instance, which decode then fills. The parcel path runs through writeToParcel
 * and the private constructor behind CREATOR, which share numeric tags and a closing -1. Nested
 * entries are converted by CityShopListItem's own DECODER, CREATOR and toDPObjectArray.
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

public class ImShopListItem implements Parcelable, Decoding {
    public static final DecodingFactory<ImShopListItem> DECODER = new DecodingFactory<ImShopListItem>() {
        public ImShopListItem[] createArray(int i) {
            return new ImShopListItem[i];
        }

        // Builds an instance only for type code 44567 and returns null for any other code.
        public ImShopListItem createInstance(int type) {
            if (type == 44567) {
                return new ImShopListItem();
            }
            return null;
        }
    };
    public static final Creator<ImShopListItem> CREATOR = new Creator<ImShopListItem>() {
        public ImShopListItem createFromParcel(Parcel parcel) {
            return new ImShopListItem(parcel);
        }

        public ImShopListItem[] newArray(int i) {
            return new ImShopListItem[i];
        }
    };
    @SerializedName("firstShop")
    public String firstShop;
    @SerializedName("shopListData")
    public CityShopListItem[] shopListData;

    /**
     * Loops until a key of zero or below, assigning one field per known key. Unknown keys have
     * their value consumed by skipAnyObject, so the next key read is aligned.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 20011:
                        this.firstShop = decoder.readString();
                        break;
                    case 29176:
                        this.shopListData = decoder.readArray(CityShopListItem.DECODER);
                        break;
                    default:
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Each value follows its tag, and -1 closes the record: for example 29176, the array, 20011,
     * the string, then -1.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(29176);
        dest.writeTypedArray(this.shopListData, flags);
        dest.writeInt(20011);
        dest.writeString(this.firstShop);
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ImShopListItem() {}

    /**
     * Reads tag and value pairs until -1, so the written order does not matter as long as tags
     * match.
     */
    private ImShopListItem(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 20011:
                        this.firstShop = in.readString();
                        break;
                    case 29176:
                        this.shopListData = in.createTypedArray(CityShopListItem.CREATOR);
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Returns null, not an empty array, for null or zero-length input, and keeps null slots: [a,
     * null] becomes [a converted, null].
     */
    public static DPObject[] toDPObjectArray(ImShopListItem[] array) {
        DPObject[] dpObjectArray;
        if (array == null || array.length <= 0) {
            dpObjectArray = null;
        } else {
            dpObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dpObjectArray[i] = array[i].toDPObject();
                } else {
                    dpObjectArray[i] = null;
                }
            }
        }
        return dpObjectArray;
    }

    /**
     * Key names here match the JSON names, in lower camel case.
     */
    public DPObject toDPObject() {
        return new DPObject("ImShopListItem").edit().putArray("shopListData", CityShopListItem.toDPObjectArray(this.shopListData)).putString("firstShop", this.firstShop).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
