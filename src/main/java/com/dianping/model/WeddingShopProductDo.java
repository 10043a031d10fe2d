/*
 * Holds the shared fields of a wedding shop product (name, ids, two picture URLs and main tags)
 * and converts them to and from an Unarchiver stream, an Android Parcel and a DPObject. The Parcel
 * form is a run of tag-value pairs closed by -1, read back by CREATOR in any order.
 * WeddingShopPackageDo extends this class but repeats these tags and keys in its own decode,
 * parcel and DPObject code instead of calling these methods, so a tag or key changed here must be
 * changed there too.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WeddingShopProductDo extends BasicModel {
    /**
     * Never returns null: the matching type code gives a present default object, and any other
     * code gives one built with isPresent false.
     */
    public static final DecodingFactory<WeddingShopProductDo> DECODER = new DecodingFactory<WeddingShopProductDo>() {
        @Override
        public WeddingShopProductDo[] createArray(int size) {
            return new WeddingShopProductDo[size];
        }

        @Override
        public WeddingShopProductDo createInstance(int type) {
            if (type == 47912) {
                return new WeddingShopProductDo();
            }
            return new WeddingShopProductDo(false);
        }
    };

    /**
     * Returns null for a null or empty input; otherwise each element maps to its DPObject at the
     * same index, with null elements left null.
     */
    public static DPObject[] toDPObjectArray(WeddingShopProductDo[] array) {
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
     * Starts from a default object and reads tag-value pairs until -1, assigning each known tag to
     * its field; the tags are the ones writeToParcel writes and decode reads.
     */
    public static final Parcelable.Creator<WeddingShopProductDo> CREATOR = new Parcelable.Creator<WeddingShopProductDo>() {
        @Override
        public WeddingShopProductDo[] newArray(int size) {
            return new WeddingShopProductDo[size];
        }

        @Override
        public WeddingShopProductDo createFromParcel(Parcel parcel) {
            WeddingShopProductDo obj = new WeddingShopProductDo();
            while (true) {
                int i = parcel.readInt();
                switch (i) {
                    case -1:
                        return obj;
                    case 0x93B:
                        obj.id = parcel.readInt();
                        break;
                    case 0x795E:
                        obj.shopId = parcel.readInt();
                        break;
                    default:
                        switch (i) {
                            case 0xA49:
                                // Only an int of 1 reads as true, matching writeToParcel's 1 or 0.
                                obj.isPresent = parcel.readInt() == 1;
                                break;
                            case 0xEE8F:
                                obj.name = parcel.readString();
                                break;
                            case 0x8ECB:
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
     * The constructors set these fields to empty strings, 0 or an empty array; decode or a Parcel
     * overwrites only the members actually present in the input.
     */
    @SerializedName("picSrcUrl")
    public String picSrcUrl;

    @SerializedName("picMobileUrl")
    public String picMobileUrl;

    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;

    @SerializedName("shopId")
    public int shopId;

    /**
     * Non-null after construction, but a Parcel that carried a null array sets it back to null.
     */
    @SerializedName("mainTags")
    public WeddingShopMainTag[] mainTags;


    /**
     * Loops until readMemberHash16 returns 0 or less, assigning each known key's value and
     * consuming unknown ones with skipAnyObject so later keys are still read in step.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0x93B:
                    this.id = archiver.readInt();
                    break;
                case 0x795E:
                    this.shopId = archiver.readInt();
                    break;
                default:
                    switch (i) {
                        case 0xA49:
                            this.isPresent = archiver.readBoolean();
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
     * Writes the presence flag and each field as a tag followed by its value, then -1 so CREATOR
     * knows where to stop.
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
        parcel.writeTypedArray(this.mainTags, flags);
        parcel.writeInt(-1);
    }


    /**
     * Capitalised keys mirror the field names; mainTags are converted element by element, and an
     * empty array is stored as a null array value.
     */
    public DPObject toDPObject() {
        return new DPObject("WeddingShopProductDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putString("PicSrcUrl", this.picSrcUrl)
                .putString("PicMobileUrl", this.picMobileUrl)
                .putString("Name", this.name)
                .putInt("Id", this.id)
                .putInt("ShopId", this.shopId)
                .putArray("MainTags", WeddingShopMainTag.toDPObjectArray(this.mainTags))
                .generate();
    }


    /**
     * Present by default, with empty strings, zero ids and an empty tag array in place of null.
     */
    public WeddingShopProductDo() {
        this.isPresent = true;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
    }


    /**
     * Same defaults as the no-argument constructor, with the caller's presence flag.
     */
    public WeddingShopProductDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
    }

    /**
     * Same defaults and presence flag as the one-argument constructor; the fields do not depend on
     * num.
     */
    public WeddingShopProductDo(boolean isPresent, int num) {
        int depth = num + 1;
        this.isPresent = isPresent;
        this.picSrcUrl = "";
        this.picMobileUrl = "";
        this.name = "";
        this.id = 0;
        this.shopId = 0;
        this.mainTags = new WeddingShopMainTag[0];
    }


}
