/*
 * Holds one chat message: text pieces, image references, integer type, status, platform and id
 * codes, and two time strings, plus the inherited isPresent flag. An instance is filled from an
 * archive stream by decode, rebuilt from an Android Parcel by CREATOR after writeToParcel, or
 * turned into a DPObject with named fields by toDPObject. The archive and parcel paths use the
 * same integer tag for each field, so the two readers and the parcel writer must stay in step.
 * Each constructor sets every string to empty and every int to zero before any input is read.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ChatMessageInfoDo extends BasicModel {
    /**
     * Factory the archive layer uses to build arrays and blank instances before calling decode on
     * them.
     */
    public static final DecodingFactory<ChatMessageInfoDo> DECODER = new DecodingFactory<ChatMessageInfoDo>() {
        public ChatMessageInfoDo[] createArray(int len) {
            return new ChatMessageInfoDo[len];
        }

        public ChatMessageInfoDo createInstance(int type) {
            // Only type 30103 gets a present instance; any other type yields one with isPresent
            // false, still with default fields.
            return type == 30103 ? new ChatMessageInfoDo() : new ChatMessageInfoDo(false);
        }
    };
    public static final Parcelable.Creator<ChatMessageInfoDo> CREATOR = new Parcelable.Creator<ChatMessageInfoDo>() {
        public ChatMessageInfoDo[] newArray(int size) {
            return new ChatMessageInfoDo[size];
        }

        // Reads tag and value pairs until a -1 tag, and the tag alone picks whether an int or a
        // string follows. An unknown tag reads no value, so the next int is taken as a tag; the
        // writer must therefore emit only the tags listed here. Fields whose tag never appears
        // keep the no-argument constructor's defaults, including isPresent true.
        public ChatMessageInfoDo createFromParcel(Parcel source) {
            ChatMessageInfoDo object = new ChatMessageInfoDo();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2363:
                        object.id = source.readInt();
                        break;
                    case 2633:
                        // The flag travels as an int, and any value other than 1 becomes false, so
                        // a stray 2 reads as not present.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 3012:
                        object.message = source.readString();
                        break;
                    case 10872:
                        object.updateTime = source.readString();
                        break;
                    case 18484:
                        object.largeImage = source.readString();
                        break;
                    case 22013:
                        object.msgFormatTime = source.readString();
                        break;
                    case 22260:
                        object.postText = source.readString();
                        break;
                    case 22641:
                        object.messageStatus = source.readInt();
                        break;
                    case 23932:
                        object.platformType = source.readInt();
                        break;
                    case 24734:
                        object.messageType = source.readInt();
                        break;
                    case 34833:
                        object.prefixText = source.readString();
                        break;
                    case 45661:
                        object.smallImage = source.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Gson field names match the Java names, unlike the capitalised keys toDPObject uses.
     */
    @SerializedName("prefixText")
    public String prefixText;
    @SerializedName("postText")
    public String postText;
    @SerializedName("msgFormatTime")
    public String msgFormatTime;
    @SerializedName("largeImage")
    public String largeImage;
    @SerializedName("smallImage")
    public String smallImage;
    @SerializedName("messageType")
    public int messageType;
    @SerializedName("platformType")
    public int platformType;
    @SerializedName("id")
    public int id;
    @SerializedName("messageStatus")
    public int messageStatus;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("message")
    public String message;

    /**
     * Reads member hash keys until one is zero or negative, then returns with the fields read so
     * far set. Every recognised key is followed by exactly one typed read, matching the parcel
     * tags above.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int key = unarchiver.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2363:
                    this.id = unarchiver.readInt();
                    break;
                case 2633:
                    // Unlike the parcel path, the archive stores this flag as a native boolean.
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 3012:
                    this.message = unarchiver.readString();
                    break;
                case 10872:
                    this.updateTime = unarchiver.readString();
                    break;
                case 18484:
                    this.largeImage = unarchiver.readString();
                    break;
                case 22013:
                    this.msgFormatTime = unarchiver.readString();
                    break;
                case 22260:
                    this.postText = unarchiver.readString();
                    break;
                case 22641:
                    this.messageStatus = unarchiver.readInt();
                    break;
                case 23932:
                    this.platformType = unarchiver.readInt();
                    break;
                case 24734:
                    this.messageType = unarchiver.readInt();
                    break;
                case 34833:
                    this.prefixText = unarchiver.readString();
                    break;
                case 45661:
                    this.smallImage = unarchiver.readString();
                    break;
                default:
                    // An unrecognised member is skipped whole, so the stream stays positioned at
                    // the next key instead of failing.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes every field as a tag followed by its value; the order differs from the reader's
     * switch, which is fine because createFromParcel dispatches on each tag, not on position.
     * flags is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        // Written as 1 or 0 to match the readInt() == 1 test on the way back.
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(34833);
        dest.writeString(this.prefixText);
        dest.writeInt(22260);
        dest.writeString(this.postText);
        dest.writeInt(22013);
        dest.writeString(this.msgFormatTime);
        dest.writeInt(18484);
        dest.writeString(this.largeImage);
        dest.writeInt(45661);
        dest.writeString(this.smallImage);
        dest.writeInt(24734);
        dest.writeInt(this.messageType);
        dest.writeInt(23932);
        dest.writeInt(this.platformType);
        dest.writeInt(2363);
        dest.writeInt(this.id);
        dest.writeInt(22641);
        dest.writeInt(this.messageStatus);
        dest.writeInt(10872);
        dest.writeString(this.updateTime);
        dest.writeInt(3012);
        dest.writeString(this.message);
        // The -1 terminator is what ends the read loop; without it createFromParcel would keep
        // reading past this object.
        dest.writeInt(-1);
    }

    /**
     * A null or zero-length input returns null, not an empty array. Null elements keep their slot
     * as null, so [a, null] becomes [a.toDPObject(), null] with the same length.
     */
    public static DPObject[] toDPObjectArray(ChatMessageInfoDo[] array) {
        int i = 0;
        DPObject[] objArr = null;
        if (array != null && array.length > 0) {
            objArr = new DPObject[array.length];
            int length = array.length;
            while (i < length) {
                if (array[i] != null) {
                    objArr[i] = array[i].toDPObject();
                } else {
                    objArr[i] = null;
                }
                i++;
            }
        }
        return objArr;
    }

    public DPObject toDPObject() {
        // Copies all twelve values, isPresent included, under capitalised keys such as "Id" and
        // "MsgFormatTime"; these keys differ from the Gson names, so both sets must be updated if
        // a field is renamed.
        return new DPObject("ChatMessageInfoDo").edit().putBoolean("IsPresent", this.isPresent).putString("PrefixText", this.prefixText).putString("PostText", this.postText).putString("MsgFormatTime", this.msgFormatTime).putString("LargeImage", this.largeImage).putString("SmallImage", this.smallImage).putInt("MessageType", this.messageType).putInt("PlatformType", this.platformType).putInt("Id", this.id).putInt("MessageStatus", this.messageStatus).putString("UpdateTime", this.updateTime).putString("Message", this.message).generate();
    }

    /**
     * Strings start empty rather than null, so any field missing from the input reads as "" or 0.
     */
    public ChatMessageInfoDo() {
        this.isPresent = true;
        this.prefixText = "";
        this.postText = "";
        this.msgFormatTime = "";
        this.largeImage = "";
        this.smallImage = "";
        this.messageType = 0;
        this.platformType = 0;
        this.id = 0;
        this.messageStatus = 0;
        this.updateTime = "";
        this.message = "";
    }

    /**
     * Same defaults, but the caller chooses isPresent; DECODER passes false for types other than
     * 30103.
     */
    public ChatMessageInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.prefixText = "";
        this.postText = "";
        this.msgFormatTime = "";
        this.largeImage = "";
        this.smallImage = "";
        this.messageType = 0;
        this.platformType = 0;
        this.id = 0;
        this.messageStatus = 0;
        this.updateTime = "";
        this.message = "";
    }

    public ChatMessageInfoDo(boolean isPresent, int _babelInitDepth) {
        // The next depth is computed but this model has no nested members to initialize with it.
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.prefixText = "";
        this.postText = "";
        this.msgFormatTime = "";
        this.largeImage = "";
        this.smallImage = "";
        this.messageType = 0;
        this.platformType = 0;
        this.id = 0;
        this.messageStatus = 0;
        this.updateTime = "";
        this.message = "";
    }
}
