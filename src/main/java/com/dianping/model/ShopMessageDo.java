/*
 * Models one interactive message entry (title, icon, jump link, update time, text and unread
 * count) and moves it between three forms. decode reads an archive stream, writeToParcel and
 * CREATOR exchange an Android Parcel, and toDPObject builds a DPObject. The parcel form is keyed:
 * each value follows an int key and -1 ends the sequence. The reader therefore does not depend on
 * field order, only on each key and value type matching on both sides. isPresent is inherited.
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
 * 原生互动消息对象
 */
public class ShopMessageDo extends BasicModel {

    public static final DecodingFactory<ShopMessageDo> DECODER = new DecodingFactory<ShopMessageDo>() {
        public ShopMessageDo[] createArray(int size) {
            return new ShopMessageDo[size];
        }

        public ShopMessageDo createInstance(int hash16) {
            // Type 35314 gets a present instance; any other type still gets an object, with
            // isPresent false and every field at its empty default, so this never returns null.
            if (hash16 == 35314) {
                return new ShopMessageDo();

            }

            return new ShopMessageDo(false);

        }
    };

    public static final Parcelable.Creator<ShopMessageDo> CREATOR = new Parcelable.Creator<ShopMessageDo>() {
        public ShopMessageDo createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, so a field missing from the parcel keeps its
            // empty-string or zero default, and isPresent stays true until key 2633 is read.
            ShopMessageDo parcelModel = new ShopMessageDo();

            while (true) {
                int key = in.readInt();

                switch (key) {
                    // A key with no case reads no value, and the loop takes the next int as a key.
                    default:
                        break;

                    // -1 is the terminator that writeToParcel writes last, and it is the only way
                    // out of this loop.
                    case -1:
                        return parcelModel;

                    case 10872:
                        parcelModel.updateTime = in.readString();
                        break;

                    case 3012:
                        parcelModel.message = in.readString();
                        break;

                    case 18343:
                        parcelModel.gaLabel = in.readString();
                        break;

                    case 30823:
                        parcelModel.skipUrl = in.readString();
                        break;

                    case 41999:
                        parcelModel.unReadNum = in.readInt();
                        break;

                    case 2633:
                        // Booleans travel as an int: 1 means true, any other value false.
                        parcelModel.isPresent = (in.readInt() == 1);
                        break;

                    case 11740:
                        parcelModel.picUrl = in.readString();
                        break;

                    case 14057:
                        parcelModel.title = in.readString();
                        break;

                }

            }
        }

        public ShopMessageDo[] newArray(int size) {
            return new ShopMessageDo[size];
        }
    };


    /**
     * 入口标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 入口icon
     */
    @SerializedName("picUrl")
    public String picUrl;
    /**
     * 达点埋点标签
     */
    @SerializedName("gaLabel")
    public String gaLabel;
    /**
     * 跳转地址
     */
    @SerializedName("skipUrl")
    public String skipUrl;
    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    public String updateTime;
    /**
     * 原生互动消息
     */
    @SerializedName("message")
    public String message;
    /**
     * 原生互动未阅读数量
     */
    @SerializedName("unReadNum")
    public int unReadNum;

    public void decode(Unarchiver archive) throws ArchiveException {
        while (true) {
            int hash16 = archive.readMemberHash16();
            // A zero or negative key ends the member list.
            if (hash16 <= 0)
                return;
            switch (hash16) {
                default:
                    // An unknown member is skipped whole, so the next readMemberHash16 starts at a
                    // key.
                    archive.skipAnyObject();
                    break;
                case 2633:
                    this.isPresent = archive.readBoolean();
                    break;
                case 14057:
                    this.title = archive.readString();
                    break;
                case 11740:
                    this.picUrl = archive.readString();
                    break;
                case 18343:
                    this.gaLabel = archive.readString();
                    break;
                case 30823:
                    this.skipUrl = archive.readString();
                    break;
                case 10872:
                    this.updateTime = archive.readString();
                    break;
                case 3012:
                    this.message = archive.readString();
                    break;
                case 41999:
                    this.unReadNum = archive.readInt();
            }

        }


    }

    /**
     * Each field is written as key then value, and -1 closes the list. CREATOR must use the same
     * key and the same read method (readString or readInt) for each field, or every later read
     * misaligns.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(11740);
        parcel.writeString(this.picUrl);
        parcel.writeInt(18343);
        parcel.writeString(this.gaLabel);
        parcel.writeInt(30823);
        parcel.writeString(this.skipUrl);
        parcel.writeInt(10872);
        parcel.writeString(this.updateTime);
        parcel.writeInt(3012);
        parcel.writeString(this.message);
        parcel.writeInt(41999);
        parcel.writeInt(this.unReadNum);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(
            ShopMessageDo[] models) {
        // Returns null, not an empty array, when models is null or has length 0. Otherwise each
        // slot takes its model's toDPObject, and a null model stays null: {a, null} gives
        // {a.toDPObject(), null}.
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
        // Uses capitalized keys such as Title and UnReadNum, unlike the Gson names above, so
        // readers of this DPObject need this spelling.
        return new DPObject("ShopMessageDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putString("Title", this.title).putString("PicUrl", this.picUrl)
                .putString("GaLabel", this.gaLabel)
                .putString("SkipUrl", this.skipUrl)
                .putString("UpdateTime", this.updateTime)
                .putString("Message", this.message)
                .putInt("UnReadNum", this.unReadNum).generate();
    }

    /**
     * Defaults are empty strings rather than null, so fields that decode or the parcel never fill
     * read as empty text.
     */
    public ShopMessageDo() {
        this.isPresent = true;
        this.message = "";
        this.skipUrl = "";
        this.picUrl = "";
        this.updateTime = "";
        this.gaLabel = "";
        this.title = "";
        this.unReadNum = 0;
    }

    public ShopMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.message = "";
        this.skipUrl = "";
        this.picUrl = "";
        this.updateTime = "";
        this.gaLabel = "";
        this.title = "";
        this.unReadNum = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor; initDepth affects no field.
     */
    public ShopMessageDo(boolean isPresent, int initDepth) {
        int nextDepth = initDepth + 1;
        this.isPresent = isPresent;
        this.message = "";
        this.skipUrl = "";
        this.picUrl = "";
        this.updateTime = "";
        this.gaLabel = "";
        this.title = "";
        this.unReadNum = 0;
    }
}
