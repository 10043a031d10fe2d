/*
 * Holds a top-level result: an array of MyModuleItemNew, a string array named reddotList, a shop
 * account type, name and ShopAccountProfile, and a customer shop name. decode builds it from an
 * Unarchiver stream and hands itemList elements to MyModuleItemNew.DECODER, so one call fills the
 * whole item and sub-item tree. writeToParcel and the private constructor carry the same tree
 * across a Parcel. The itemList elements go through MyModuleItemNew.CREATOR on the way back in.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyModuleNew implements Parcelable, Decoding {
    public static final DecodingFactory<MyModuleNew> DECODER;
    public static final Creator<MyModuleNew> CREATOR;
    public String customerShopName;
    public MyModuleItemNew[] itemList;
    public String[] reddotList;
    public int shopAccountType;
    public String shopAccountName;
    public ShopAccountProfile shopAccountProfile;

    static class ParcelCreator implements Creator<MyModuleNew> {
        ParcelCreator() {
        }

        public MyModuleNew createFromParcel(Parcel in) {
            return new MyModuleNew(in);
        }

        public MyModuleNew[] newArray(int size) {
            return new MyModuleNew[size];
        }
    }

    static class ModelDecoder implements DecodingFactory<MyModuleNew> {
        ModelDecoder() {
        }

        public MyModuleNew[] createArray(int size) {
            return new MyModuleNew[size];
        }

        public MyModuleNew createInstance(int type) {
            // Type code 25927 is the only one accepted; any other code returns null.
            return type == 25927 ? new MyModuleNew() : null;
        }
    }

    static {
        DECODER = new ModelDecoder();
        CREATOR = new ParcelCreator();
    }

    /**
     * Reads key/value pairs until a key of zero or less appears. Values of unmatched keys are
     * consumed by skipAnyObject, so newer members in the stream do not break decoding.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 2167:
                    this.itemList = unarchiver.readArray(MyModuleItemNew.DECODER);
                    break;
                case 19550:
                    this.shopAccountProfile = unarchiver.readObject(ShopAccountProfile.DECODER);
                    break;
                case 32302:
                    this.customerShopName = unarchiver.readString();
                    break;
                case 35502:
                    this.shopAccountName = unarchiver.readString();
                    break;
                case 40414:
                    this.shopAccountType = unarchiver.readInt();
                    break;
                case 43949:
                    // reddotList arrives as a plain string array, not as nested objects.
                    this.reddotList = unarchiver.readStringArray();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private constructor: customerShopName, shopAccountType,
     * reddotList, shopAccountName, itemList, then shopAccountProfile.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerShopName);
        dest.writeInt(this.shopAccountType);
        dest.writeStringArray(this.reddotList);
        dest.writeString(this.shopAccountName);
        dest.writeTypedArray(this.itemList, flags);
        dest.writeParcelable(this.shopAccountProfile, flags);
    }

    public MyModuleNew() {
    }

    private MyModuleNew(Parcel in) {
        this.customerShopName = in.readString();
        this.shopAccountType = in.readInt();
        this.reddotList = in.createStringArray();
        this.shopAccountName = in.readString();
        this.itemList = in.createTypedArray(MyModuleItemNew.CREATOR);
        // The profile is read last because writeParcelable was the final write.
        this.shopAccountProfile = (ShopAccountProfile) in.readParcelable(new SingleClassLoader(ShopAccountProfile.class));
    }
}
