/*
 * Describes one chat entry pairing a shop and a user: last message and its time text, unread
 * count, shop and user identifiers, images, names, a link, chat and shop type codes, and a range
 * time. It moves between an archive stream read by decode, an Android Parcel, a DPObject and JSON,
 * and it is Serializable. DECODER creates an empty object for type code 9580, and decode fills it.
 * Parcel transfer pairs writeToParcel with the private constructor behind CREATOR. Both use the
 * archive keys as tags and end with -1.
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

import java.io.Serializable;

public class ImUserChatItem implements Parcelable, Decoding, Serializable {
    public static final DecodingFactory<ImUserChatItem> DECODER = new DecodingFactory<ImUserChatItem>() {
        public ImUserChatItem[] createArray(int i) {
            return new ImUserChatItem[i];
        }

        // Returns null for every type code except 9580.
        public ImUserChatItem createInstance(int type) {
            if (type == 9580) {
                return new ImUserChatItem();
            }
            return null;
        }
    };
    public static final Creator<ImUserChatItem> CREATOR = new Creator<ImUserChatItem>() {
        public ImUserChatItem createFromParcel(Parcel parcel) {
            return new ImUserChatItem(parcel);
        }

        public ImUserChatItem[] newArray(int i) {
            return new ImUserChatItem[i];
        }
    };
    /**
     * Time text ready for display, kept as a string. The member name is spelled as in the wire
     * format.
     */
    @SerializedName("lastMessgeTimeStr")
    public String lastMessgeTimeStr;
    /**
     * chatType, shopType, unReadNum and rangeTime are the only int members. Each stays 0 when its
     * key is absent.
     */
    @SerializedName("chatType")
    public int chatType;
    @SerializedName("shopLogo")
    public String shopLogo;
    @SerializedName("shopType")
    public int shopType;
    @SerializedName("lastMessge")
    public String lastMessge;
    @SerializedName("unReadNum")
    public int unReadNum;
    /**
     * Identifiers are strings here, not numbers.
     */
    @SerializedName("shopId")
    public String shopId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("fromShop")
    public String fromShop;
    @SerializedName("userFace")
    public String userFace;
    @SerializedName("userName")
    public String userName;
    @SerializedName("url")
    public String url;
    @SerializedName("branchName")
    public String branchName;
    @SerializedName("rangeTime")
    public int rangeTime;

    /**
     * Dispatches fourteen keys to fourteen fields: four read with readInt, the rest with
     * readString. Reading the wrong type for a key would desynchronise the stream, so each case's
     * read call must match the member's type. Unknown positive keys are passed to skipAnyObject,
     * and a key of zero or below ends the loop. If the decoder throws, the fields set so far
     * remain.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 1051:
                        this.lastMessgeTimeStr = decoder.readString();
                        break;
                    case 14389:
                        this.shopType = decoder.readInt();
                        break;
                    case 19790:
                        this.url = decoder.readString();
                        break;
                    case 20249:
                        this.userFace = decoder.readString();
                        break;
                    case 23625:
                        this.fromShop = decoder.readString();
                        break;
                    case 29487:
                        this.rangeTime = decoder.readInt();
                        break;
                    case 31070:
                        this.shopId = decoder.readString();
                        break;
                    case 34843:
                        this.branchName = decoder.readString();
                        break;
                    case 36342:
                        this.userId = decoder.readString();
                        break;
                    case 37603:
                        this.userName = decoder.readString();
                        break;
                    case 41999:
                        this.unReadNum = decoder.readInt();
                        break;
                    case 51276:
                        this.lastMessge = decoder.readString();
                        break;
                    case 55125:
                        this.chatType = decoder.readInt();
                        break;
                    case 58019:
                        this.shopLogo = decoder.readString();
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
     * Writes the fields in an order unrelated to decode's cases, each value preceded by its tag,
     * for example 55125 then chatType. The trailing -1 is what stops the reading loop.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(55125);
        dest.writeInt(this.chatType);
        dest.writeInt(58019);
        dest.writeString(this.shopLogo);
        dest.writeInt(14389);
        dest.writeInt(this.shopType);
        dest.writeInt(51276);
        dest.writeString(this.lastMessge);
        dest.writeInt(1051);
        dest.writeString(this.lastMessgeTimeStr);
        dest.writeInt(41999);
        dest.writeInt(this.unReadNum);
        dest.writeInt(31070);
        dest.writeString(this.shopId);
        dest.writeInt(36342);
        dest.writeString(this.userId);
        dest.writeInt(23625);
        dest.writeString(this.fromShop);
        dest.writeInt(20249);
        dest.writeString(this.userFace);
        dest.writeInt(37603);
        dest.writeString(this.userName);
        dest.writeInt(19790);
        dest.writeString(this.url);
        dest.writeInt(34843);
        dest.writeString(this.branchName);
        dest.writeInt(29487);
        dest.writeInt(this.rangeTime);
        dest.writeInt(-1);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public ImUserChatItem() {}

    /**
     * Reads pairs until -1. The read call for each tag must match the write call in writeToParcel,
     * readInt for writeInt and readString for writeString, or every later value is read from the
     * wrong position.
     */
    private ImUserChatItem(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 1051:
                        this.lastMessgeTimeStr = in.readString();
                        break;
                    case 14389:
                        this.shopType = in.readInt();
                        break;
                    case 19790:
                        this.url = in.readString();
                        break;
                    case 20249:
                        this.userFace = in.readString();
                        break;
                    case 23625:
                        this.fromShop = in.readString();
                        break;
                    case 29487:
                        this.rangeTime = in.readInt();
                        break;
                    case 31070:
                        this.shopId = in.readString();
                        break;
                    case 34843:
                        this.branchName = in.readString();
                        break;
                    case 36342:
                        this.userId = in.readString();
                        break;
                    case 37603:
                        this.userName = in.readString();
                        break;
                    case 41999:
                        this.unReadNum = in.readInt();
                        break;
                    case 51276:
                        this.lastMessge = in.readString();
                        break;
                    case 55125:
                        this.chatType = in.readInt();
                        break;
                    case 58019:
                        this.shopLogo = in.readString();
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
     * Returns null for null or zero-length input rather than an empty array. Otherwise it returns
     * a same-length array, so [x, null, y] gives [x converted, null, y converted].
     */
    public static DPObject[] toDPObjectArray(ImUserChatItem[] array) {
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
     * Builds a DPObject named "ImUserChatItem" with capitalised keys such as "LastMessge" and
     * "RangeTime". These differ from the JSON names and must be used when reading the result.
     */
    public DPObject toDPObject() {
        return new DPObject("ImUserChatItem").edit().putInt("ChatType", this.chatType).putString("ShopLogo", this.shopLogo).putInt("ShopType", this.shopType).putString("LastMessge", this.lastMessge).putString("LastMessgeTimeStr", this.lastMessgeTimeStr).putInt("UnReadNum", this.unReadNum).putString("ShopId", this.shopId).putString("UserId", this.userId).putString("FromShop", this.fromShop).putString("UserFace", this.userFace).putString("UserName", this.userName).putString("Url", this.url).putString("BranchName", this.branchName).putInt("RangeTime", this.rangeTime).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
