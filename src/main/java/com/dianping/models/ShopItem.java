/*
 * Describes one item by id, name, parent item id and a selected flag, and converts it between an
 * archive stream, an Android Parcel, a DPObject and Gson JSON. DECODER creates an instance only
 * for type tag 11273, which decode then fills by member hash; CREATOR rebuilds one from a Parcel
 * through the private constructor. Hashes 30356, 46494, 60946 and 45617 tie parentItemId,
 * selected, itemName and itemId together across decode, writeToParcel and the Parcel constructor,
 * so renumbering one means changing all three.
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

public class ShopItem implements Parcelable, Decoding
{
    public static final DecodingFactory<ShopItem> DECODER = new DecodingFactory<ShopItem>() {

        @Override
        public ShopItem[] createArray(int size) {
            return new ShopItem[size];
        }

        @Override
        public ShopItem createInstance(int type) {
            if (type == 11273) {
                return new ShopItem();
            }
            return null;
        }
    };
    
    public static final Creator<ShopItem> CREATOR = new Creator<ShopItem>() {
        @Override
        public ShopItem createFromParcel(Parcel source) {
            return new ShopItem(source);
        }

        @Override
        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };
    @SerializedName("parentItemId")
    public String parentItemId;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("itemName")
    public String itemName;
    @SerializedName("itemId")
    public String itemId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a member hash of zero or less ends the object; unlisted hashes are skipped
        // with skipAnyObject so later members stay aligned.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            }

            switch (index) {
                case 30356:
                    parentItemId = decoder.readString();
                    break;
                case 46494:
                    // The archive stores the flag as a boolean directly, unlike the Parcel path,
                    // which uses an int.
                    selected = decoder.readBoolean();
                    break;
                case 60946:
                    itemName = decoder.readString();
                    break;
                case 45617:
                    itemId = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(30356);
        dest.writeString(this.parentItemId);
        dest.writeInt(46494);
        // Selected is stored as the int 1 or 0 and turned back into a boolean by the Parcel
        // constructor.
        dest.writeInt((this.selected) ? 1 : 0);
        dest.writeInt(60946);
        dest.writeString(this.itemName);
        dest.writeInt(45617);
        dest.writeString(this.itemId);
        // The -1 sentinel marks where this item's tag/value pairs end for the Parcel constructor.
        dest.writeInt(-1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ShopItem()
    {
    }

    private ShopItem(Parcel source)
    {
        while (true) {
            int index = source.readInt();
            if (index == -1) {
                return;
            }

            switch (index) {
                case 30356:
                    parentItemId = source.readString();
                    break;
                case 46494:
                    // Only 1 reads as true; 0 or any other int reads as false.
                    selected = source.readInt() == 1 ? true : false;
                    break;
                case 60946:
                    itemName = source.readString();
                    break;
                case 45617:
                    itemId = source.readString();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ShopItem[] objects)
    {
        // Null or empty input returns null rather than an empty array; null elements stay null at
        // the same index, so [s, null] gives [s's DPObject, null].
        DPObject[] dpObjects = null;
        if (objects != null && objects.length > 0)
        {
            dpObjects = new DPObject[objects.length];
            for (int i = 0, len = objects.length; i < len; i++)
            {
                if (objects[i] != null)
                {
                    dpObjects[i] = objects[i].toDPObject();
                }
                else
                {
                    dpObjects[i] = null;
                }

            }
        }
        return dpObjects;
    }

    public DPObject toDPObject()
    {
        DPObject.Editor mObj = new DPObject("ShopItem").edit();

        mObj.putString("parentItemId", this.parentItemId);
        // DPObject keys match the @SerializedName keys, so the DPObject and JSON forms share field
        // names.
        mObj.putBoolean("selected", this.selected);
        mObj.putString("itemName", this.itemName);
        mObj.putString("itemId", this.itemId);
        return mObj.generate();
    }

    public String toJson()
    {
        Gson gson = new Gson();
        // A new Gson is built on each call, and fields are written under their @SerializedName
        // keys.
        return gson.toJson(this);
    }
}
