/*
 * Models one shop news-feed post: ids, title, text, tag, picture strings, and like and view
 * counts. decode reads an archive stream member by member. writeToParcel and CREATOR exchange a
 * keyed Parcel that ends in -1, and toDPObject builds a DPObject. picList and smallPicList are
 * each kept as a single string, and nothing here splits them.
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
 * 商家动态对象
 */
public class ShopNewsFeedDo extends BasicModel {

    public static final DecodingFactory<ShopNewsFeedDo> DECODER = new DecodingFactory<ShopNewsFeedDo>() {
        public ShopNewsFeedDo[] createArray(int size) {
            return new ShopNewsFeedDo[size];
        }

        public ShopNewsFeedDo createInstance(int hash16) {
            // Type 33488 yields a present instance; other types yield an empty one with isPresent
            // false.
            if (hash16 == 33488)
                return new ShopNewsFeedDo();

            return new ShopNewsFeedDo(false);
        }
    };

    public static final Parcelable.Creator<ShopNewsFeedDo> CREATOR = new Parcelable.Creator<ShopNewsFeedDo>() {
        public ShopNewsFeedDo createFromParcel(Parcel in) {
            // When a key is missing from the parcel, int fields keep 0 and strings keep empty text
            // from this constructor.
            ShopNewsFeedDo parcelModel = new ShopNewsFeedDo();

            while (true) {
                int key = in.readInt();

                switch (key) {
                    // An unmatched key consumes nothing, so the next int read is taken as the next
                    // key.
                    default:
                        break;

                    case -1:
                        return parcelModel;

                    case 40298:
                        parcelModel.updateTime = in.readString();
                        break;

                    case 14994:
                        // Each int field is read with readInt to match the writeInt that
                        // writeToParcel uses for it. Reading it with readString instead would
                        // misalign every key that follows.
                        parcelModel.view = in.readInt();
                        break;

                    case 3278:
                        parcelModel.content = in.readString();
                        break;

                    case 3355:
                        parcelModel.id = in.readInt();
                        break;

                    case 13467:
                        parcelModel.shopId = in.readInt();
                        break;

                    case 9420:
                        parcelModel.title = in.readString();
                        break;

                    case 38100:
                        // smallPicList is read as one string, the same type that writeToParcel
                        // wrote.
                        parcelModel.smallPicList = in.readString();
                        break;

                    case 2633:
                        // 1 becomes true, and any other value becomes false.
                        parcelModel.isPresent = (in.readInt() == 1);
                        break;

                    case 49051:
                        parcelModel.tag = in.readString();
                        break;

                    case 44965:
                        parcelModel.like = in.readInt();
                        break;

                    case 56374:
                        parcelModel.picList = in.readString();
                        break;
                }
            }
        }

        public ShopNewsFeedDo[] newArray(int size) {
            return new ShopNewsFeedDo[size];
        }
    };

    /**
     * 动态主题ID
     */
    @SerializedName("id")
    public int id;
    /**
     * 动态上的图片地址
     */
    @SerializedName("smallPicList")
    public String smallPicList;
    /**
     * 动态标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 动态内容
     */
    @SerializedName("content")
    public String content;
    /**
     * 动态更新时间
     */
    @SerializedName("updateTime")
    public String updateTime;
    /**
     * 动态上的标签
     */
    @SerializedName("tag")
    public String tag;
    /**
     * 商家ID
     */
    @SerializedName("shopId")
    public int shopId;
    /**
     * 点赞数
     */
    @SerializedName("like")
    public int like;
    /**
     * 浏览数
     */
    @SerializedName("view")
    public int view;
    /**
     * 大图URL，用分号分隔，ture.jpg;test.jpg;
     */
    @SerializedName("picList")
    public String picList;

    public void decode(Unarchiver archive) throws ArchiveException {
        while (true) {
            int hash16 = archive.readMemberHash16();
            // A key of zero or less ends the member list.
            if (hash16 <= 0)
                return;
            switch (hash16) {
                default:
                    // Skips the whole value under an unknown key, so decoding stays aligned on
                    // keys.
                    archive.skipAnyObject();
                    break;
                case 2633:
                    this.isPresent = archive.readBoolean();
                    break;
                case 9420:
                    this.title = archive.readString();
                    break;
                case 3355:
                    this.id = archive.readInt();
                    break;
                case 3278:
                    this.content = archive.readString();
                    break;
                case 40298:
                    this.updateTime = archive.readString();
                    break;
                case 38100:
                    this.smallPicList = archive.readString();
                    break;
                case 14994:
                    this.view = archive.readInt();
                    break;
                // shopId is an int here, whereas ShopItemDo keeps its shopId as a String.
                case 13467:
                    this.shopId = archive.readInt();
                    break;
                case 44965:
                    this.like = archive.readInt();
                    break;
                case 49051:
                    this.tag = archive.readString();
                    break;
                case 56374:
                    this.picList = archive.readString();
            }

        }


    }

    /**
     * Writes eleven key/value pairs, then -1. The order differs from the case order in decode and
     * CREATOR, which is harmless because both readers dispatch on keys, not positions.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(9420);
        parcel.writeString(this.title);
        parcel.writeInt(38100);
        parcel.writeString(this.smallPicList);
        parcel.writeInt(3355);
        parcel.writeInt(this.id);
        parcel.writeInt(44965);
        parcel.writeInt(this.like);
        parcel.writeInt(14994);
        parcel.writeInt(this.view);
        parcel.writeInt(49051);
        parcel.writeString(this.tag);
        parcel.writeInt(56374);
        parcel.writeString(this.picList);
        parcel.writeInt(3278);
        parcel.writeString(this.content);
        parcel.writeInt(13467);
        parcel.writeInt(this.shopId);
        parcel.writeInt(40298);
        parcel.writeString(this.updateTime);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(
            ShopNewsFeedDo[] models) {
        // Null or zero-length input returns null instead of an empty array. For {a, null, b} the
        // result is {a.toDPObject(), null, b.toDPObject()}.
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
        // Every key except IsPresent is lower camel case here, matching the Gson names rather than
        // the capitalized style of ShopMessageDo's DPObject.
        return new DPObject("ShopNewsFeedDo").edit()
                .putBoolean("IsPresent", this.isPresent)
                .putString("title", this.title)
                .putString("smallPicList", this.smallPicList)
                .putInt("id", this.id).putInt("like", this.like)
                .putInt("view", this.view).putString("tag", this.tag)
                .putString("picList", this.picList)
                .putString("content", this.content)
                .putInt("shopId", this.shopId)
                .putString("updateTime", this.updateTime).generate();
    }

    /**
     * Every string starts as empty text and every count as 0, so an unfilled post gives empty
     * strings, not null, in each output form.
     */
    public ShopNewsFeedDo() {
        this.isPresent = true;
        this.title = "";
        this.smallPicList = "";
        this.id = 0;
        this.like = 0;
        this.view = 0;
        this.tag = "";
        this.picList = "";
        this.content = "";
        this.shopId = 0;
        this.updateTime = "";
    }

    /**
     * DECODER uses this for unmatched types; isPresent comes from the argument instead of being
     * set to true.
     */
    public ShopNewsFeedDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.title = "";
        this.smallPicList = "";
        this.id = 0;
        this.like = 0;
        this.view = 0;
        this.tag = "";
        this.picList = "";
        this.content = "";
        this.shopId = 0;
        this.updateTime = "";
    }

    public ShopNewsFeedDo(boolean isPresent, int initDepth) {
        // initDepth affects no field, and the result equals that of the one-argument constructor.
        int nextDepth = initDepth + 1;
        this.isPresent = isPresent;
        this.title = "";
        this.smallPicList = "";
        this.id = 0;
        this.like = 0;
        this.view = 0;
        this.tag = "";
        this.picList = "";
        this.content = "";
        this.shopId = 0;
        this.updateTime = "";
    }
}
