/*
 * Represents one selectable item in a city shop list, with an id, a name, a parent id, a nested
 * array of ShopItem children and a selected flag. decode reads it from the DP archive stream.
 * writeToParcel and the private Parcel constructor carry it through an Android Parcel as tag/value
 * pairs ended by -1. toDPObject and toJson give the other two forms. Each conversion hands the
 * child array to ShopItem's matching DECODER, CREATOR or toDPObjectArray.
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

public class CityShopListItem implements Parcelable, Decoding {
    public static final DecodingFactory<CityShopListItem> DECODER = new DecodingFactory<CityShopListItem>() {
        public CityShopListItem[] createArray(int size) {
            return new CityShopListItem[size];
        }

        // Type 25343 is the only type accepted; any other type yields null.
        public CityShopListItem createInstance(int type) {
            if (type == 25343) {
                return new CityShopListItem();
            }
            return null;
        }
    };
    public static final Creator<CityShopListItem> CREATOR = new Creator<CityShopListItem>() {
        public CityShopListItem createFromParcel(Parcel parcel) {
            return new CityShopListItem(parcel);
        }

        public CityShopListItem[] newArray(int size) {
            return new CityShopListItem[size];
        }
    };

    @SerializedName("parentItemId")
    public String parentItemId;

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("itemName")
    public String itemName;

    @SerializedName("childItems")
    public ShopItem[] childItems;

    @SerializedName("selected")
    public boolean selected;

    /**
     * Reads tags until one is zero or negative. The child array is decoded in one step by
     * readArray with ShopItem.DECODER, and unknown tags are skipped so the stream stays aligned.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                return;
            }

            switch (hash16) {
                case 30356:
                    parentItemId = unarchiver.readString();
                    break;
                case 39819:
                    childItems = unarchiver.readArray(ShopItem.DECODER);
                    break;
                case 45617:
                    itemId = unarchiver.readString();
                    break;
                case 46494:
                    selected = unarchiver.readBoolean();
                    break;
                case 60946:
                    itemName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * writeTypedArray writes the array length, or -1 for a null array, before the elements, so a
     * null childItems comes back null on the reading side.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(45617);
        out.writeString(itemId);
        out.writeInt(60946);
        out.writeString(itemName);
        out.writeInt(30356);
        out.writeString(parentItemId);
        out.writeInt(39819);
        out.writeTypedArray(childItems, flags);
        out.writeInt(46494);
        out.writeInt(selected ? 1 : 0);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public CityShopListItem() {
    }

    private CityShopListItem(Parcel parcel) {
        while (true) {
            int hash16 = parcel.readInt();
            if (hash16 == -1) {
                return;
            }

            switch (hash16) {
                case 30356:
                    parentItemId = parcel.readString();
                    break;
                case 39819:
                    // This call must pair with writeTypedArray in writeToParcel: it reads the
                    // length and builds each element through ShopItem.CREATOR.
                    childItems = parcel.createTypedArray(ShopItem.CREATOR);
                    break;
                case 45617:
                    itemId = parcel.readString();
                    break;
                case 46494:
                    // selected is true only when the stored int is 1.
                    selected = parcel.readInt() == 1;
                    break;
                case 60946:
                    itemName = parcel.readString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty input returns null, not an empty array; null elements stay null at their
     * index.
     */
    public static DPObject[] toDPObjectArray(CityShopListItem[] array) {
        DPObject[] dPObjectArray = null;
        if (array != null && array != null && array.length > 0) {
            dPObjectArray = new DPObject[array.length];
            int length = array.length;

            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dPObjectArray[i] = array[i].toDPObject();
                } else {
                    dPObjectArray[i] = null;
                }
            }
        }
        return dPObjectArray;
    }

    /**
     * The children go in as one array entry built by ShopItem.toDPObjectArray; the other keys
     * match the Gson names on the fields.
     */
    public DPObject toDPObject() {
        return (new DPObject("CityShopListItem")).edit().putString("itemId", itemId).putString("itemName", itemName).putString("parentItemId", parentItemId).putArray("childItems", ShopItem.toDPObjectArray(childItems)).putBoolean("selected", selected).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
