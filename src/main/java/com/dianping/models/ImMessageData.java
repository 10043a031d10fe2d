/*
 * Holds one chat message record and converts it between four forms: the sender, shop, text, image,
 * script and display-time fields. The archive decoder fills the fields from an Unarchiver stream
 * keyed by readMemberHash16 values. Parcel support writes the fields as tag-value pairs ended by
 * -1 and reads them back the same way. toDPObject rebuilds a DPObject under its own key names, and
 * toJson emits the Gson form under the SerializedName keys. At each step the nested tip and
 * send-unit objects go through their own classes' DECODER, CREATOR and toDPObject, so those
 * classes must keep matching tags.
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

public class ImMessageData implements Parcelable, Decoding, Serializable {
    /**
     * Archive factory: createInstance builds an empty instance only when the token equals this
     * class's id and returns null for any other token, leaving decode to fill the fields;
     * createArray only sizes an array.
     */
    public static final DecodingFactory<ImMessageData> DECODER = new DecodingFactory<ImMessageData>() {
        public ImMessageData[] createArray(int size) {
            return new ImMessageData[size];
        }

        public ImMessageData createInstance(int token) {
            if (token == 36154) {
                return new ImMessageData();
            }
            return null;
        }
    };
    /**
     * Parcelable creator. createFromParcel hands the parcel to the private tag-reading
     * constructor, which consumes pairs up to the -1 that writeToParcel appended.
     */
    public static final Creator<ImMessageData> CREATOR = new Creator<ImMessageData>() {
        public ImMessageData createFromParcel(Parcel source) {
            return new ImMessageData(source);
        }

        public ImMessageData[] newArray(int size) {
            return new ImMessageData[size];
        }
    };
    /**
     * Fields are public and assigned directly by decode, by the parcel constructor and by Gson.
     * The SerializedName values fix the JSON keys, which differ from the keys toDPObject uses; for
     * example, message becomes Message there.
     */
    @SerializedName(value = "branchName")
    public String branchName;
    @SerializedName(value = "imMessageTip")
    public ImMessageTipDo imMessageTip;
    @SerializedName(value = "imSendUnit")
    public ImSendUnitDo imSendUnit;
    @SerializedName(value = "jsName")
    public String jsName;
    @SerializedName(value = "jsVcName")
    public String jsVcName;
    @SerializedName(value = "largeImage")
    public String largeImage;
    @SerializedName(value = "message")
    public String message;
    /**
     * Int and boolean fields stay 0 or false when their key is absent from an archive or parcel,
     * so an absent messageId reads the same as an id of 0.
     */
    @SerializedName(value = "messageId")
    public int messageId;
    @SerializedName(value = "messageRead")
    public int messageRead;
    @SerializedName(value = "messageStatus")
    public int messageStatus;
    @SerializedName(value = "messageSummary")
    public String messageSummary;
    @SerializedName(value = "messageType")
    public int messageType;
    @SerializedName(value = "msgFormatTime")
    public String msgFormatTime;
    @SerializedName(value = "picassoData")
    public String picassoData;
    @SerializedName(value = "platformType")
    public int platformType;
    @SerializedName(value = "postText")
    public String postText;
    @SerializedName(value = "preJsName")
    public String preJsName;
    @SerializedName(value = "prePicassoData")
    public String prePicassoData;
    @SerializedName(value = "preSendUnit")
    public ImSendUnitDo preSendUnit;
    @SerializedName(value = "prefixText")
    public String prefixText;
    @SerializedName(value = "shopId")
    public String shopId;
    @SerializedName(value = "shopLogo")
    public String shopLogo;
    @SerializedName(value = "shopName")
    public String shopName;
    @SerializedName(value = "smallImage")
    public String smallImage;
    @SerializedName(value = "telNo")
    public String telNo;
    @SerializedName(value = "tipStatus")
    public int tipStatus;
    @SerializedName(value = "updateTime")
    public String updateTime;
    @SerializedName(value = "userFace")
    public String userFace;
    @SerializedName(value = "userFirst")
    public boolean userFirst;
    @SerializedName(value = "userId")
    public String userId;
    @SerializedName(value = "userName")
    public String userName;

    /**
     * Converts each element with toDPObject and keeps null slots as null at the same index. A null
     * or zero-length input returns null rather than an empty array, so ImMessageList.toDPObject
     * stores null for an empty list.
     */
    public static DPObject[] toDPObjectArray(ImMessageData[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] result = new DPObject[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                result[i] = array[i].toDPObject();
            } else {
                result[i] = null;
            }
        }
        return result;
    }

    /**
     * Reads key/value pairs until readMemberHash16 returns 0 or less, assigning each known key's
     * value to its field in whatever order the stream holds them; a key repeated later overwrites
     * the earlier value. Unknown keys go to skipAnyObject so their value is consumed and the next
     * read lands on a key again; without that call the rest of the stream would be misread.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 37603:
                        this.userName = decoder.readString();
                        break;
                    // Nested objects are read through ImSendUnitDo's and ImMessageTipDo's own
                    // factories, each of which checks its own token.
                    case 39342:
                        this.preSendUnit = decoder.readObject(ImSendUnitDo.DECODER);
                        break;
                    case 18436:
                        this.picassoData = decoder.readString();
                        break;
                    case 24734:
                        this.messageType = decoder.readInt();
                        break;
                    case 58019:
                        this.shopLogo = decoder.readString();
                        break;
                    case 18484:
                        this.largeImage = decoder.readString();
                        break;
                    case 56553:
                        this.preJsName = decoder.readString();
                        break;
                    case 6363:
                        this.prePicassoData = decoder.readString();
                        break;
                    case 57127:
                        this.tipStatus = decoder.readInt();
                        break;
                    case 893:
                        this.jsVcName = decoder.readString();
                        break;
                    case 13635:
                        this.messageRead = decoder.readInt();
                        break;
                    case 31070:
                        this.shopId = decoder.readString();
                        break;
                    case 25343:
                        this.messageId = decoder.readInt();
                        break;
                    case 22013:
                        this.msgFormatTime = decoder.readString();
                        break;
                    case 15979:
                        this.imMessageTip = decoder.readObject(ImMessageTipDo.DECODER);
                        break;
                    case 34833:
                        this.prefixText = decoder.readString();
                        break;
                    case 20249:
                        this.userFace = decoder.readString();
                        break;
                    case 36342:
                        this.userId = decoder.readString();
                        break;
                    case 45661:
                        this.smallImage = decoder.readString();
                        break;
                    case 10872:
                        this.updateTime = decoder.readString();
                        break;
                    case 22260:
                        this.postText = decoder.readString();
                        break;
                    case 11651:
                        this.shopName = decoder.readString();
                        break;
                    case 15315:
                        this.telNo = decoder.readString();
                        break;
                    case 40788:
                        this.jsName = decoder.readString();
                        break;
                    case 22641:
                        this.messageStatus = decoder.readInt();
                        break;
                    case 34843:
                        this.branchName = decoder.readString();
                        break;
                    // Kept as a boolean here, although writeToParcel stores it as an int 1 or 0.
                    case 14284:
                        this.userFirst = decoder.readBoolean();
                        break;
                    case 52508:
                        this.messageSummary = decoder.readString();
                        break;
                    case 23932:
                        this.platformType = decoder.readInt();
                        break;
                    case 6874:
                        this.imSendUnit = decoder.readObject(ImSendUnitDo.DECODER);
                        break;
                    case 3012:
                        this.message = decoder.readString();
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
     * Writes each field as an int tag followed by its value, then -1 as the stop marker for the
     * parcel constructor; the tags are the same numbers decode switches on. Write order doesn't
     * matter to the reader, which switches on each tag. However, every tag must be followed by
     * exactly the value type the constructor reads for it, or all later reads slip out of step.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(13635);
        out.writeInt(this.messageRead);
        out.writeInt(15979);
        out.writeParcelable(this.imMessageTip, flags);
        out.writeInt(57127);
        out.writeInt(this.tipStatus);
        out.writeInt(893);
        out.writeString(this.jsVcName);
        out.writeInt(56553);
        out.writeString(this.preJsName);
        out.writeInt(6363);
        out.writeString(this.prePicassoData);
        out.writeInt(18436);
        out.writeString(this.picassoData);
        out.writeInt(40788);
        out.writeString(this.jsName);
        out.writeInt(52508);
        out.writeString(this.messageSummary);
        // True is encoded as 1 and false as 0; the reader treats only 1 as true.
        out.writeInt(14284);
        out.writeInt(this.userFirst ? 1 : 0);
        out.writeInt(22641);
        out.writeInt(this.messageStatus);
        out.writeInt(10872);
        out.writeString(this.updateTime);
        out.writeInt(3012);
        out.writeString(this.message);
        out.writeInt(23932);
        out.writeInt(this.platformType);
        out.writeInt(24734);
        out.writeInt(this.messageType);
        out.writeInt(18484);
        out.writeString(this.largeImage);
        out.writeInt(45661);
        out.writeString(this.smallImage);
        out.writeInt(22013);
        out.writeString(this.msgFormatTime);
        // writeParcelable records the nested object's class along with its data, and a null child
        // is written so that readParcelable returns null for it.
        out.writeInt(6874);
        out.writeParcelable(this.imSendUnit, flags);
        out.writeInt(39342);
        out.writeParcelable(this.preSendUnit, flags);
        out.writeInt(34833);
        out.writeString(this.prefixText);
        out.writeInt(22260);
        out.writeString(this.postText);
        out.writeInt(15315);
        out.writeString(this.telNo);
        out.writeInt(11651);
        out.writeString(this.shopName);
        out.writeInt(37603);
        out.writeString(this.userName);
        out.writeInt(58019);
        out.writeString(this.shopLogo);
        out.writeInt(34843);
        out.writeString(this.branchName);
        out.writeInt(31070);
        out.writeString(this.shopId);
        out.writeInt(36342);
        out.writeString(this.userId);
        out.writeInt(20249);
        out.writeString(this.userFace);
        out.writeInt(25343);
        out.writeInt(this.messageId);
        // End marker; it can't collide with a field tag because every tag written above is
        // positive.
        out.writeInt(-1);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Loops reading a tag and then the value for that tag until it reads -1; fields whose tags
     * never appear keep their Java defaults.
     */
    private ImMessageData(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m != -1) {
                switch (m) {
                    case 893:
                        this.jsVcName = in.readString();
                        break;
                    case 3012:
                        this.message = in.readString();
                        break;
                    case 6363:
                        this.prePicassoData = in.readString();
                        break;
                    case 6874:
                        // The nested object is rebuilt with a SingleClassLoader made for
                        // ImSendUnitDo passed as the class loader, and the result is cast to that
                        // type.
                        this.imSendUnit = (ImSendUnitDo) in.readParcelable(new SingleClassLoader(ImSendUnitDo.class));
                        break;
                    case 10872:
                        this.updateTime = in.readString();
                        break;
                    case 11651:
                        this.shopName = in.readString();
                        break;
                    case 13635:
                        this.messageRead = in.readInt();
                        break;
                    case 14284:
                        // Only an int of exactly 1 restores true; 0 or any other value gives
                        // false.
                        this.userFirst = in.readInt() == 1;
                        break;
                    case 15315:
                        this.telNo = in.readString();
                        break;
                    case 15979:
                        this.imMessageTip = (ImMessageTipDo) in.readParcelable(new SingleClassLoader(ImMessageTipDo.class));
                        break;
                    case 18436:
                        this.picassoData = in.readString();
                        break;
                    case 18484:
                        this.largeImage = in.readString();
                        break;
                    case 20249:
                        this.userFace = in.readString();
                        break;
                    case 22013:
                        this.msgFormatTime = in.readString();
                        break;
                    case 22260:
                        this.postText = in.readString();
                        break;
                    case 22641:
                        this.messageStatus = in.readInt();
                        break;
                    case 23932:
                        this.platformType = in.readInt();
                        break;
                    case 24734:
                        this.messageType = in.readInt();
                        break;
                    case 25343:
                        this.messageId = in.readInt();
                        break;
                    case 31070:
                        this.shopId = in.readString();
                        break;
                    case 34833:
                        this.prefixText = in.readString();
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
                    case 39342:
                        this.preSendUnit = (ImSendUnitDo) in.readParcelable(new SingleClassLoader(ImSendUnitDo.class));
                        break;
                    case 40788:
                        this.jsName = in.readString();
                        break;
                    case 45661:
                        this.smallImage = in.readString();
                        break;
                    case 52508:
                        this.messageSummary = in.readString();
                        break;
                    case 56553:
                        this.preJsName = in.readString();
                        break;
                    case 57127:
                        this.tipStatus = in.readInt();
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
     * Empty constructor used by DECODER.createInstance before decode fills the fields; Gson also
     * instantiates through a no-argument constructor when one exists.
     */
    public ImMessageData() {
    }

    /**
     * Gson writes every non-static field under its SerializedName key, nested objects included,
     * and omits null fields under its default settings.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Builds a DPObject named ImMessageData by chaining puts on an editor and calling generate at
     * the end. Nested tip and send units are converted through their own toDPObject and stored as
     * null when absent, so a null child doesn't throw. Keys are mostly capitalized field names,
     * but tipStatus keeps its lowercase form, so readers must use these exact strings rather than
     * the JSON names.
     */
    public DPObject toDPObject() {
        return new DPObject("ImMessageData").edit().putInt("MessageRead", this.messageRead).putObject("ImMessageTip", this.imMessageTip == null ? null : this.imMessageTip.toDPObject()).putInt("tipStatus", this.tipStatus).putString("JsVcName", this.jsVcName).putString("PreJsName", this.preJsName).putString("PrePicassoData", this.prePicassoData).putString("PicassoData", this.picassoData).putString("JsName", this.jsName).putString("MessageSummary", this.messageSummary).putBoolean("UserFirst", this.userFirst).putInt("MessageStatus", this.messageStatus).putString("UpdateTime", this.updateTime).putString("Message", this.message).putInt("PlatformType", this.platformType).putInt("MessageType", this.messageType).putString("LargeImage", this.largeImage).putString("SmallImage", this.smallImage).putString("MsgFormatTime", this.msgFormatTime).putObject("ImSendUnit", this.imSendUnit == null ? null : this.imSendUnit.toDPObject()).putObject("PreSendUnit", this.preSendUnit == null ? null : this.preSendUnit.toDPObject()).putString("PrefixText", this.prefixText).putString("PostText", this.postText).putString("TelNo", this.telNo).putString("ShopName", this.shopName).putString("UserName", this.userName).putString("ShopLogo", this.shopLogo).putString("BranchName", this.branchName).putString("ShopId", this.shopId).putString("UserId", this.userId).putString("UserFace", this.userFace).putInt("MessageId", this.messageId).generate();
    }
}
