/*
 * Holds one page of shop news-feed results: the shop's id and name and an array of ShopNewsFeedDo
 * posts. It also carries paging fields inherited through WedMerchantResultList: recordCount,
 * pageCount, startPage, nextStartPage, isEnd and emptyMsg. decode, the keyed Parcel pair and
 * toDPObject each cover both the inherited and the local fields. Each path hands the post array to
 * ShopNewsFeedDo's DECODER, CREATOR or toDPObjectArray, so a new field has to be added to all
 * three paths, with the same key in decode and the parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 商家动态返回结果
 */
public class ShopNewsFeedResultsDo extends WedMerchantResultList {

    public static final DecodingFactory<ShopNewsFeedResultsDo> DECODER = new DecodingFactory<ShopNewsFeedResultsDo>() {
        public ShopNewsFeedResultsDo[] createArray(int size) {
            return new ShopNewsFeedResultsDo[size];
        }

        public ShopNewsFeedResultsDo createInstance(int hash16) {
            // Type 48721 yields a present result; other types yield an empty one with isPresent
            // false, so callers always get an object.
            if (hash16 == 48721)
                return new ShopNewsFeedResultsDo();

            return new ShopNewsFeedResultsDo(false);
        }
    };

    public static final Parcelable.Creator<ShopNewsFeedResultsDo> CREATOR = new Parcelable.Creator<ShopNewsFeedResultsDo>() {
        public ShopNewsFeedResultsDo createFromParcel(Parcel in) {
            // The no-arg constructor supplies the defaults, so list stays a zero-length array and
            // isEnd false until their keys are read.
            ShopNewsFeedResultsDo parcelModel = new ShopNewsFeedResultsDo();

            while (true) {
                int key = in.readInt();

                switch (key) {
                    default:
                        break;

                    case -1:
                        return parcelModel;

                    case 46537:
                        parcelModel.shopName = in.readString();
                        break;

                    case 13467:
                        parcelModel.shopId = in.readInt();
                        break;

                    case 62772:
                        parcelModel.pageCount = in.readInt();
                        break;

                    case 3851:
                        // isEnd arrives as an int, where 1 means true.
                        parcelModel.isEnd = (in.readInt() == 1);
                        break;

                    case 6013:
                        parcelModel.recordCount = in.readInt();
                        break;

                    case 42085:
                        parcelModel.emptyMsg = in.readString();
                        break;

                    case 9370:
                        // Posts are rebuilt by ShopNewsFeedDo.CREATOR. Each post reads up to its
                        // own -1 before this loop reads the next outer key.
                        parcelModel.list = in
                                .createTypedArray(ShopNewsFeedDo.CREATOR);
                        break;

                    case 2633:
                        parcelModel.isPresent = (in.readInt() == 1);
                        break;

                    case 10813:
                        parcelModel.nextStartPage = in.readInt();
                        break;

                    case 16756:
                        parcelModel.startPage = in.readInt();
                        break;
                }
            }
        }

        public ShopNewsFeedResultsDo[] newArray(int size) {
            return new ShopNewsFeedResultsDo[size];
        }
    };
    @SerializedName("shopId")
    public int shopId;
    @SerializedName("shopName")
    public String shopName;
    @SerializedName("list")
    public ShopNewsFeedDo[] list;

    public void decode(Unarchiver archive) throws ArchiveException {
        while (true) {
            int hash16 = archive.readMemberHash16();
            // Stops at the first key of zero or less.
            if (hash16 <= 0)
                return;
            switch (hash16) {
                default:
                    archive.skipAnyObject();
                    break;
                case 2633:
                    this.isPresent = archive.readBoolean();
                    break;
                case 46537:
                    this.shopName = archive.readString();
                    break;
                case 13467:
                    this.shopId = archive.readInt();
                    break;
                case 9370:
                    // Posts are created through ShopNewsFeedDo.DECODER, which returns an object
                    // for every type.
                    this.list = archive
                            .readArray(ShopNewsFeedDo.DECODER);
                    break;
                case 6013:
                    this.recordCount = archive.readInt();
                    break;
                case 62772:
                    this.pageCount = archive.readInt();
                    break;
                case 16756:
                    this.startPage = archive.readInt();
                    break;
                case 3851:
                    // isEnd is a boolean in the archive but an int of 1 or 0 in the parcel.
                    this.isEnd = archive.readBoolean();
                    break;
                case 10813:
                    this.nextStartPage = archive.readInt();
                    break;
                case 42085:
                    this.emptyMsg = archive.readString();
            }

        }

    }

    /**
     * Writes the inherited paging fields first, then shopId, shopName and the post array, then -1.
     * Because the reader works by key, only each key and its value type must agree with CREATOR.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(6013);
        parcel.writeInt(this.recordCount);
        parcel.writeInt(62772);
        parcel.writeInt(this.pageCount);
        parcel.writeInt(16756);
        parcel.writeInt(this.startPage);
        parcel.writeInt(3851);
        parcel.writeInt(this.isEnd ? 1 : 0);
        parcel.writeInt(10813);
        parcel.writeInt(this.nextStartPage);
        parcel.writeInt(42085);
        parcel.writeString(this.emptyMsg);
        parcel.writeInt(13467);
        parcel.writeInt(this.shopId);
        parcel.writeInt(46537);
        parcel.writeString(this.shopName);
        parcel.writeInt(9370);
        // Android writes a null array as length -1, and createTypedArray then returns null, so a
        // null list comes back as null, not empty.
        parcel.writeTypedArray(this.list, flags);
        parcel.writeInt(-1);

    }

    public static DPObject[] toDPObjectArray(
            ShopNewsFeedResultsDo[] models) {
        // Returns null for null or empty input. Otherwise slot i holds models[i].toDPObject(), or
        // null where models[i] is null.
        DPObject[] objects = null;
        int i;
        if (models != null) {
            i = models.length;
            if (i > 0) {
                objects = new DPObject[models.length];
                int length = objects.length;
                for (i = 0; ; i++) {
                    if (i >= length)
                        break;
                    if (models[i] != null)
                        objects[i] = models[i]
                                .toDPObject();
                    else
                        objects[i] = null;
                }
            }
        }
        return objects;
    }

    public DPObject toDPObject() {
        // Paging keys are capitalized, while shopId and shopName stay lower camel case. List gets
        // ShopNewsFeedDo.toDPObjectArray(list), which is null when list is empty.
        return new DPObject("ShopNewsFeedResultsDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putInt("RecordCount", this.recordCount)
                .putInt("PageCount", this.pageCount)
                .putInt("StartPage", this.startPage)
                .putBoolean("IsEnd", this.isEnd)
                .putInt("NextStartPage", this.nextStartPage)
                .putString("EmptyMsg", this.emptyMsg)
                .putInt("shopId", this.shopId)
                .putString("shopName", this.shopName)
                .putArray("List",
                        ShopNewsFeedDo.toDPObjectArray(this.list)).generate();
    }

    /**
     * Starts with zero counts, isEnd false, empty texts and a zero-length list.
     */
    public ShopNewsFeedResultsDo() {
        this.isPresent = true;
        this.recordCount = 0;
        this.pageCount = 0;
        this.startPage = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
        this.emptyMsg = "";
        this.shopId = 0;
        this.shopName = "";
        this.list = new ShopNewsFeedDo[0];
    }

    public ShopNewsFeedResultsDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.recordCount = 0;
        this.pageCount = 0;
        this.startPage = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
        this.emptyMsg = "";
        this.shopId = 0;
        this.shopName = "";
        this.list = new ShopNewsFeedDo[0];
    }

    public ShopNewsFeedResultsDo(boolean isPresent, int initDepth) {
        // initDepth sets nothing, and the fields match those of the one-argument constructor.
        int nextDepth = initDepth + 1;
        this.isPresent = isPresent;
        this.recordCount = 0;
        this.pageCount = 0;
        this.startPage = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
        this.emptyMsg = "";
        this.shopId = 0;
        this.shopName = "";
        this.list = new ShopNewsFeedDo[0];
    }
}
