/*
 * Models a wedding shop package: the product fields inherited from WeddingShopProductDo plus a
 * price, an original price and a special text. decode fills it from an Unarchiver stream,
 * writeToParcel and CREATOR carry it across Android Parcels as tag-value pairs ended by -1, and
 * toDPObject rebuilds it as a keyed DPObject. Each field uses the same integer tag in decode,
 * writeToParcel and CREATOR, so a new field needs its tag added in all three places to survive
 * both transports.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopPackageDo extends WeddingShopProductDo {
    /**
     * Factory the archive layer uses to build instances while decoding arrays or nested members;
     * it never returns null.
     */
    public static final DecodingFactory<WeddingShopPackageDo> DECODER = new DecodingFactory<WeddingShopPackageDo>() {
        @Override
        public WeddingShopPackageDo[] createArray(int size) {
            return new WeddingShopPackageDo[size];
        }

        @Override
        public WeddingShopPackageDo createInstance(int type) {
            // Only this type code gives a default object marked present; every other code still
            // gives an object, built with isPresent false.
            if (type == 1012) {
                return new WeddingShopPackageDo();
            }
            return new WeddingShopPackageDo(false);
        }
    };

    /**
     * Converts each element with toDPObject and keeps null slots as null at the same index, so [p,
     * null] becomes [p.toDPObject(), null]; a null or zero-length input returns null rather than
     * an empty array.
     */
    public static DPObject[] toDPObjectArray(WeddingShopPackageDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] a = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                a[i] = array[i].toDPObject();
            } else {
                a[i] = null;
            }
        }
        return a;
    }

    /**
     * Rebuilds an object from a Parcel written by writeToParcel, starting from the default
     * constructor and reading one tag and then its value until the end marker. Field order in the
     * Parcel does not matter, but each tag must be followed by exactly the value type read for it
     * here.
     */
    public static final Parcelable.Creator<WeddingShopPackageDo> CREATOR = new Parcelable.Creator<WeddingShopPackageDo>() {
        @Override
        public WeddingShopPackageDo[] newArray(int size) {
            return new WeddingShopPackageDo[size];
        }

        @Override
        public WeddingShopPackageDo createFromParcel(Parcel parcel) {
            WeddingShopPackageDo obj = new WeddingShopPackageDo();
            while (true) {
                int i = parcel.readInt();
                switch (i) {
                    // -1 is the terminator writeToParcel appends last; reaching it returns the
                    // filled object.
                    case -1:
                        return obj;
                    case 0xC5B5:
                        obj.price = parcel.readInt();
                        break;
                    case 0x795E:
                        obj.shopId = parcel.readInt();
                        break;
                    case 0x93B:
                        obj.id = parcel.readInt();
                        break;
                    // The nested switch holds the remaining tags and behaves the same as one flat
                    // switch over all of them.
                    default:
                        switch (i) {
                            case 0xA49:
                                // Booleans travel as ints, so only 1 reads back as true, matching
                                // the 1 or 0 that writeToParcel writes.
                                obj.isPresent = parcel.readInt() == 1;
                                break;
                            case 0xB20F:
                                obj.specialText = parcel.readString();
                                break;
                            case 0x7C03:
                                obj.originalPrice = parcel.readInt();
                                break;
                            case 0xEE8F:
                                obj.name = parcel.readString();
                                break;
                            case 0x8ECB:
                                // Reads the array written by writeTypedArray, using
                                // WeddingShopMainTag's CREATOR for each element.
                                obj.mainTags = parcel.createTypedArray(WeddingShopMainTag.CREATOR);
                                break;
                            case 0xB143:
                                obj.picMobileUrl = parcel.readString();
                                break;
                            case 0xfb2b:
                                obj.picSrcUrl = parcel.readString();
                                break;
                        }
                }
            }
        }

    };


    /**
     * Stays 0 from the constructor unless decode or a Parcel supplies a value.
     */
    @SerializedName("price")
    public int price;

    @SerializedName("originalPrice")
    public int originalPrice;

    @SerializedName("specialText")
    public String specialText;


    /**
     * Reads member keys until readMemberHash16 returns 0 or less and assigns each known key's
     * value to its field, inherited fields included. Unknown keys go through skipAnyObject so
     * their values are consumed and the next key is read in step; fields absent from the stream
     * keep their constructor defaults.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0xC5B5:
                    this.price = archiver.readInt();
                    break;
                case 0x795E:
                    this.shopId = archiver.readInt();
                    break;
                case 0x93B:
                    this.id = archiver.readInt();
                    break;
                default:
                    switch (i) {
                        case 0xA49:
                            // The archive form stores a real boolean here, unlike the int used in
                            // the Parcel form.
                            this.isPresent = archiver.readBoolean();
                            break;
                        case 0xB20F:
                            this.specialText = archiver.readString();
                            break;
                        case 0x7C03:
                            this.originalPrice = archiver.readInt();
                            break;
                        case 0xEE8F:
                            this.name = archiver.readString();
                            break;
                        case 0x8ECB:
                            this.mainTags = archiver.readArray(WeddingShopMainTag.DECODER);
                            break;
                        case 0xB143:
                            this.picMobileUrl = archiver.readString();
                            break;
                        case 0xfb2b:
                            this.picSrcUrl = archiver.readString();
                            break;
                        default:
                            archiver.skipAnyObject();
                            break;
                    }
            }
        }
    }

    /**
     * Writes each field as a tag int followed by its value, then -1, which CREATOR needs in order
     * to stop reading. The write order differs from CREATOR's switch order, which works because
     * CREATOR dispatches on the tag, not on position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(0xA49);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(0xfb2b);
        parcel.writeString(this.picSrcUrl);
        parcel.writeInt(0xB143);
        parcel.writeString(this.picMobileUrl);
        parcel.writeInt(0xEE8F);
        parcel.writeString(this.name);
        parcel.writeInt(0x93B);
        parcel.writeInt(this.id);
        parcel.writeInt(0x795E);
        parcel.writeInt(this.shopId);
        parcel.writeInt(0x8ECB);
        // writeTypedArray accepts a null array, and createTypedArray then hands back null on the
        // reading side.
        parcel.writeTypedArray(this.mainTags, flags);
        parcel.writeInt(0xC5B5);
        parcel.writeInt(this.price);
        parcel.writeInt(0x7C03);
        parcel.writeInt(this.originalPrice);
        parcel.writeInt(0xB20F);
        parcel.writeString(this.specialText);
        parcel.writeInt(-1);
    }

    /**
     * Builds a DPObject named after this class with capitalised keys for every field, inherited
     * ones included; mainTags pass through WeddingShopMainTag.toDPObjectArray, so an empty tag
     * array is stored as a null array value.
     */
    @Override
    public DPObject toDPObject() {
        return new DPObject("WeddingShopPackageDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putString("PicSrcUrl", this.picSrcUrl)
                .putString("PicMobileUrl", this.picMobileUrl)
                .putString("Name", this.name)
                .putInt("Id", this.id)
                .putInt("ShopId", this.shopId)
                .putArray("MainTags", WeddingShopMainTag.toDPObjectArray(this.mainTags))
                .putInt("Price", this.price)
                .putInt("OriginalPrice", this.originalPrice)
                .putString("SpecialText", this.specialText)
                .generate();
    }


    /**
     * Default used by CREATOR and by DECODER's matching type code: marks the object present and
     * sets every reference field to an empty string or empty array, so nothing reads as null
     * before decoding.
     */
    public WeddingShopPackageDo() {
        this.isPresent = true;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
        this.price = 0;
        this.originalPrice = 0;
        this.specialText = "";
    }


    /**
     * Same defaults as the no-argument constructor but with the caller's presence flag; DECODER
     * passes false for unmatched type codes.
     */
    public WeddingShopPackageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
        this.price = 0;
        this.originalPrice = 0;
        this.specialText = "";
    }

    /**
     * Sets the same defaults and presence flag as the one-argument constructor; none of the
     * object's fields depend on num.
     */
    public WeddingShopPackageDo(boolean isPresent, int num) {
        int depth = num + 1;
        this.isPresent = isPresent;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
        this.price = 0;
        this.originalPrice = 0;
        this.specialText = "";
    }


}
