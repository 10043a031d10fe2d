/*
 * Holds one chat-list entry: the other party, the last message and its time, the unread count and
 * the shop it came from. It converts this entry between three forms. An Unarchiver fills it
 * through DECODER and decode, an Android Parcel carries it through writeToParcel and CREATOR, and
 * toDPObject or toDPObjectArray rebuild it as a DPObject. The archive and parcel forms mark each
 * value with the same 16-bit member hashes, so readers match values by tag rather than by
 * position, while the DPObject form uses field-name keys instead. Every constructor sets strings
 * to empty and numbers to zero before any reader overwrites them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class UserChatItemDo extends BasicModel {

    public static final DecodingFactory<UserChatItemDo> DECODER = new DecodingFactory<UserChatItemDo>() {
        public UserChatItemDo[] createArray(int size) {
            return (new UserChatItemDo[size]);
        }

        // The accepted type code gives a default object whose isPresent is true. Any other code
        // still returns an object, built with isPresent false, rather than null.
        public UserChatItemDo createInstance(int type) {
            if (type == 0x47fd) {
                return new UserChatItemDo();
            }
            return new UserChatItemDo(false);
        }
    };

    public static final Parcelable.Creator<UserChatItemDo> CREATOR = new Parcelable.Creator<UserChatItemDo>() {
        public UserChatItemDo[] newArray(int size) {
            return (new UserChatItemDo[size]);
        }

        // Reads tag/value pairs written by writeToParcel until the -1 end marker, and each tag
        // decides which field the next value fills. Fields whose tags never appear keep the
        // defaults of the no-argument constructor, including isPresent true.
        public UserChatItemDo createFromParcel(Parcel source) {
            UserChatItemDo obj = new UserChatItemDo();
            while (true) {
                int type;
                // -1 is the terminator that writeToParcel appends last, so reading stops here and
                // returns whatever has been filled so far.
                if ((type = source.readInt()) == -1) {
                    return obj;
                }
                switch (type) {
                    case 0x041b:
                        obj.lastMessgeTimeStr = source.readString();
                        continue;
                    case 0xc84c:
                        obj.lastMessge = source.readString();
                        continue;
                    case 0x4d4e:
                        obj.url = source.readString();
                        continue;
                    case 0x4f19:
                        obj.userFace = source.readString();
                        continue;
                    case 0x5c49:
                        obj.fromShop = source.readString();
                        continue;
                    case 0x732f:
                        obj.rangeTime = source.readInt();
                        continue;
                    case 0x881b:
                        obj.branchName = source.readString();
                        continue;
                    case 0x92e3:
                        obj.userName = source.readString();
                        continue;
                    case 0xa40f:
                        obj.unReadNum = source.readInt();
                        continue;
                    case 0x795e:
                        obj.shopId = source.readString();
                        continue;
                    case 0x8df6:
                        obj.userId = source.readString();
                        continue;
                    case 0x0a49:
                        // Booleans travel as ints and only 1 counts as true, matching the 1 or 0
                        // that writeToParcel writes for this tag.
                        obj.isPresent = (source.readInt()) == 1;
                        continue;
                    default:
                        continue;
                }
            }
        }
    };
    /**
     * 聊天对象id
     */
    @SerializedName("userId")
    public String userId;
    /**
     * 聊天对象头像
     */
    @SerializedName("userFace")
    public String userFace;
    /**
     * 上次聊天内容
     */
    @SerializedName("lastMessge")
    public String lastMessge;
    /**
     * 用户昵称
     */
    @SerializedName("userName")
    public String userName;
    /**
     * 上次聊天时间
     */
    @SerializedName("lastMessgeTimeStr")
    public String lastMessgeTimeStr;
    /**
     * 来自饭店的名称
     */
    @SerializedName("fromShop")
    public String fromShop;
    /**
     * 上次聊天时间区间
     */
    @SerializedName("rangeTime")
    public int rangeTime;
    /**
     * 来自分店的名称
     */
    @SerializedName("branchName")
    public String branchName;
    /**
     * 未读消息数
     */
    @SerializedName("unReadNum")
    public int unReadNum;
    /**
     * 商户id
     */
    @SerializedName("shopId")
    public String shopId;
    /**
     * 来自饭店的地址
     */
    @SerializedName("url")
    public String url;
    /**
     * Converts each element with toDPObject at the same index, and a null element stays null, so
     * [a, null, b] gives [A, null, B]. A null or zero-length input returns null, not an empty
     * array.
     */
    public static DPObject[] toDPObjectArray(UserChatItemDo[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        for (int i = 0, j = array.length; i < j; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    /**
     * Writes every field as a tag int followed by its value, then -1. Each tag must equal the case
     * that reads it in CREATOR, and the value's type (int or string) must match the read there, or
     * the parcel stream falls out of step.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(0x0a49);
        out.writeInt(isPresent ? 1 : 0);

        out.writeInt(0x732f);
        out.writeInt(rangeTime);

        out.writeInt(0x881b);
        out.writeString(branchName);

        out.writeInt(0xc84c);
        out.writeString(lastMessge);

        out.writeInt(0x041b);
        out.writeString(lastMessgeTimeStr);

        out.writeInt(0xa40f);
        out.writeInt(unReadNum);

        out.writeInt(0x795e);
        out.writeString(shopId);

        out.writeInt(0x8df6);
        out.writeString(userId);

        out.writeInt(0x5c49);
        out.writeString(fromShop);

        out.writeInt(0x4f19);
        out.writeString(userFace);

        out.writeInt(0x92e3);
        out.writeString(userName);

        out.writeInt(0x4d4e);
        out.writeString(url);

        out.writeInt(-1);
    }

    /**
     * Reads member hashes until one is zero or negative, and each hash routes the next value to
     * its field. An unknown hash is passed over with skipAnyObject so later members still line up.
     * Members absent from the stream leave the current field values untouched.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        while ((type = decoder.readMemberHash16()) > 0) {
            switch (type) {
                case 0x041b:
                    this.lastMessgeTimeStr = decoder.readString();
                    break;
                case 0xc84c:
                    this.lastMessge = decoder.readString();
                    break;
                case 0x4d4e:
                    this.url = decoder.readString();
                    break;
                case 0x4f19:
                    this.userFace = decoder.readString();
                    break;
                case 0x5c49:
                    this.fromShop = decoder.readString();
                    break;
                case 0x732f:
                    this.rangeTime = decoder.readInt();
                    break;
                case 0x881b:
                    this.branchName = decoder.readString();
                    break;
                case 0x92e3:
                    this.userName = decoder.readString();
                    break;
                case 0xa40f:
                    this.unReadNum = decoder.readInt();
                    break;
                case 0x795e:
                    this.shopId = decoder.readString();
                    break;
                case 0x8df6:
                    this.userId = decoder.readString();
                    break;
                case 0x0a49:
                    this.isPresent = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Builds a DPObject named UserChatItemDo, keyed by capitalised field names rather than hashes.
     * Any reader of this object must look up these exact key spellings, including LastMessge and
     * LastMessgeTimeStr.
     */
    public DPObject toDPObject() {
        DPObject.Editor builder = new DPObject("UserChatItemDo").edit();
        builder.putBoolean("IsPresent", this.isPresent);
        builder.putInt("RangeTime", this.rangeTime);
        builder.putString("BranchName", this.branchName);
        builder.putString("LastMessge", this.lastMessge);
        builder.putString("LastMessgeTimeStr", this.lastMessgeTimeStr);
        builder.putInt("UnReadNum", this.unReadNum);
        builder.putString("ShopId", this.shopId);
        builder.putString("UserId", this.userId);
        builder.putString("FromShop", this.fromShop);
        builder.putString("UserFace", this.userFace);
        builder.putString("UserName", this.userName);
        builder.putString("Url", this.url);
        return builder.generate();
    }

    /**
     * Default state is present, with zero counts and empty rather than null strings. decode or a
     * parcel read may later replace any of these.
     */
    public UserChatItemDo() {
        this.isPresent = true;
        this.rangeTime = 0;
        this.branchName = "";
        this.lastMessge = "";
        this.lastMessgeTimeStr = "";
        this.unReadNum = 0;
        this.shopId = "";
        this.userId = "";
        this.fromShop = "";
        this.userFace = "";
        this.userName = "";
        this.url = "";
    }

    /**
     * Sets the same defaults as the no-argument constructor, except that isPresent comes from the
     * caller. DECODER passes false here for type codes it does not accept.
     */
    public UserChatItemDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.rangeTime = 0;
        this.branchName = "";
        this.lastMessge = "";
        this.lastMessgeTimeStr = "";
        this.unReadNum = 0;
        this.shopId = "";
        this.userId = "";
        this.fromShop = "";
        this.userFace = "";
        this.userName = "";
        this.url = "";
    }

    /**
     * Sets the same field values as the one-argument constructor, and isPresent again comes from
     * the caller.
     */
    public UserChatItemDo(boolean isPresent, int version) {
        version++;
        this.isPresent = isPresent;
        this.rangeTime = 0;
        this.branchName = "";
        this.lastMessge = "";
        this.lastMessgeTimeStr = "";
        this.unReadNum = 0;
        this.shopId = "";
        this.userId = "";
        this.fromShop = "";
        this.userFace = "";
        this.userName = "";
        this.url = "";
    }
}
