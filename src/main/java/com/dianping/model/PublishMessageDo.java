/*
 * Carries whether the user may publish, along with a warning, a description, a topic URL, a tag
 * list and the shop's id and name. It extends BasicModel and names its fields for Gson. Its Parcel
 * form is keyed: each field is written as an int key followed by its value, and the stream ends
 * with -1. CREATOR reads key and value pairs in any order until that marker, and decode uses the
 * same keys for the archive stream. toDPObject and toDPObjectArray turn instances into DPObject
 * values.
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
 * 发表权限对象
 */
public class PublishMessageDo extends BasicModel {

    public static final DecodingFactory<PublishMessageDo> DECODER = new DecodingFactory<PublishMessageDo>() {
        public PublishMessageDo[] createArray(int size) {
            return new PublishMessageDo[size];
        }

        public PublishMessageDo createInstance(int token) {
            // Token 9684 gives an instance marked present. Any other token still gives an
            // instance, built with isPresent false, so this factory never returns null.
            if (token == 9684) {
                return new PublishMessageDo();
            } else {
                return new PublishMessageDo(false);
            }
        }
    };

    public static final Parcelable.Creator<PublishMessageDo> CREATOR = new Parcelable.Creator<PublishMessageDo>() {
        public PublishMessageDo createFromParcel(Parcel parcel) {
            // Starting from the no-arg constructor means fields whose keys never appear keep its
            // defaults: empty strings, an empty tag array, shopId 0 and canPublish false.
            // isPresent is true unless key 2633 overrides it.
            PublishMessageDo parcelModel = new PublishMessageDo();
            while (true) {
                int i = parcel.readInt();
                // -1 is the end marker that writeToParcel writes last, and this loop relies on it
                // to stop.
                if (i == -1) break;
                // The keys match those written by writeToParcel, so the write order can change
                // without breaking this reader.
                switch (i) {
                    case 2633:
                        parcelModel.isPresent = parcel.readInt() == 1;
                        break;
                    case 9456:
                        // createStringArray pairs with writeStringArray, so a null tagList that
                        // was written comes back as null.
                        parcelModel.tagList = parcel.createStringArray();
                        break;
                    case 31536:
                        parcelModel.topicUrl = parcel.readString();
                        break;
                    case 37553:
                        parcelModel.warn = parcel.readString();
                        break;
                    case 46537:
                        parcelModel.shopName = parcel.readString();
                        break;
                    case 54616:
                        parcelModel.canPublish = parcel.readInt() == 1;
                        break;
                    case 65215:
                        parcelModel.desc = parcel.readString();
                        break;
                    case 13467:
                        parcelModel.shopId = parcel.readInt();
                }
            }
            return parcelModel;
        }

        public PublishMessageDo[] newArray(int size) {
            return new PublishMessageDo[size];
        }
    };

    @SerializedName("topicUrl")
    public String topicUrl;

    @SerializedName("tagList")
    public String[] tagList;

    @SerializedName("shopId")
    public int shopId;

    @SerializedName("canPublish")
    public boolean canPublish;

    @SerializedName("warn")
    public String warn;

    @SerializedName("desc")
    public String desc;

    @SerializedName("shopName")
    public String shopName;

    /**
     * These defaults give non-null strings and arrays for any member that decoding or the parcel
     * does not supply.
     */
    public PublishMessageDo() {
        isPresent = true;
        topicUrl = "";
        tagList = new String[0];
        shopName = "";
        shopId = 0;
        canPublish = false;
        warn = "";
        desc = "";
    }

    public PublishMessageDo(boolean isPresent) {
        this.isPresent = isPresent;
        topicUrl = "";
        tagList = new String[0];
        shopName = "";
        shopId = 0;
        canPublish = false;
        warn = "";
        desc = "";
    }

    public PublishMessageDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        topicUrl = "";
        tagList = new String[0];
        shopName = "";
        shopId = 0;
        canPublish = false;
        warn = "";
        desc = "";
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            // Decoding stops at the first non-positive key; any field whose key is absent keeps
            // the value set by the constructor.
            if (i <= 0) {
                break;
            }
            // Each field uses the same key as in the parcel format; for example, 13467 is shopId
            // in both.
            switch (i) {
                case 2633:
                    isPresent = unarchiver.readBoolean();
                    break;
                case 9456:
                    tagList = unarchiver.readStringArray();
                    break;
                case 31536:
                    topicUrl = unarchiver.readString();
                    break;
                case 37553:
                    warn = unarchiver.readString();
                    break;
                case 46537:
                    shopName = unarchiver.readString();
                    break;
                case 54616:
                    canPublish = unarchiver.readBoolean();
                    break;
                case 65215:
                    desc = unarchiver.readString();
                    break;
                case 13467:
                    shopId = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        //IsPresent
        parcel.writeInt(2633);
        // Every field is preceded by its key so the reader can match it without relying on
        // position.
        parcel.writeInt(isPresent ? 1 : 0);

        //TopicUrl
        parcel.writeInt(31536);
        parcel.writeString(topicUrl);

        //TagList
        parcel.writeInt(9456);
        parcel.writeStringArray(tagList);

        //ShopName
        parcel.writeInt(46537);
        parcel.writeString(shopName);

        //ShopId
        parcel.writeInt(13467);
        parcel.writeInt(shopId);

        //CanPublish
        parcel.writeInt(54616);
        parcel.writeInt(canPublish ? 1 : 0);

        //Warn
        parcel.writeInt(37553);
        parcel.writeString(warn);

        //Desc
        parcel.writeInt(65215);
        parcel.writeString(desc);

        // This is the terminating marker that createFromParcel stops on; without it, the reader
        // would keep looking for keys past the end.
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(PublishMessageDo[] array) {
        // Null or empty input returns null, not an empty array. Otherwise the result has the same
        // length, with null entries kept at their positions.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] arrayList = new DPObject[array.length];
        for (int i = 0, n = array.length; i < n; i++) {
            if (array[i] != null) {
                arrayList[i] = array[i].toDPObject();
            } else {
                arrayList[i] = null;
            }
        }
        return arrayList;
    }

    public DPObject toDPObject() {
        // The DPObject is tagged "PublishMessageDo". It uses the key "IsPresent" for the flag and
        // the lower-case field names for the rest.
        return new DPObject("PublishMessageDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString("topicUrl", topicUrl)
                .putStringArray("tagList", tagList)
                .putString("shopName", shopName)
                .putInt("shopId", shopId)
                .putBoolean("canPublish", canPublish)
                .putString("warn", warn)
                .putString("desc", desc)
                .generate();
    }
}
