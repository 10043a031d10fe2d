/*
 * Wraps a list of chat messages with a headline, chat type, shop type and range time. It converts
 * them the same four ways as ImMessageData: archive decode, Parcel tag-value round trip ending in
 * -1, DPObject and JSON. At each step the messageList array is handled element by element by
 * ImMessageData through its DECODER, CREATOR and toDPObjectArray. Changes to that class's tags or
 * factory token therefore affect lists too.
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

public class ImMessageList implements Parcelable, Decoding {
    /**
     * Returns a new instance only for this class's token; any other token gives null.
     */
    public static final DecodingFactory<ImMessageList> DECODER = new DecodingFactory<ImMessageList>() {
        public ImMessageList[] createArray(int size) {
            return new ImMessageList[size];
        }

        public ImMessageList createInstance(int token) {
            if (token == 52282) {
                return new ImMessageList();
            }
            return null;
        }
    };
    public static final Creator<ImMessageList> CREATOR = new Creator<ImMessageList>() {
        public ImMessageList createFromParcel(Parcel source) {
            return new ImMessageList(source);
        }

        public ImMessageList[] newArray(int size) {
            return new ImMessageList[size];
        }
    };
    @SerializedName(value = "chatType")
    public int chatType;
    @SerializedName(value = "headLine")
    public String headLine;
    /**
     * Stays null when its key never appears in the archive or parcel.
     */
    @SerializedName(value = "messageList")
    public ImMessageData[] messageList;
    @SerializedName(value = "rangeTime")
    public int rangeTime;
    @SerializedName(value = "shopType")
    public int shopType;

    /**
     * Same contract as ImMessageData.toDPObjectArray: null or empty input gives null, and null
     * elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(ImMessageList[] array) {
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
     * Reads keys until one is 0 or less; unknown keys are skipped with skipAnyObject so the
     * following key is read at the right position.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 14389:
                        this.shopType = decoder.readInt();
                        break;
                    case 24190:
                        // readArray builds the array through ImMessageData.DECODER, so each
                        // element is filled by ImMessageData.decode.
                        this.messageList = decoder.readArray(ImMessageData.DECODER);
                        break;
                    case 29487:
                        this.rangeTime = decoder.readInt();
                        break;
                    case 42817:
                        this.headLine = decoder.readString();
                        break;
                    case 55125:
                        this.chatType = decoder.readInt();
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

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(55125);
        out.writeInt(this.chatType);
        out.writeInt(42817);
        out.writeString(this.headLine);
        out.writeInt(14389);
        out.writeInt(this.shopType);
        out.writeInt(24190);
        // writeTypedArray writes the length and then each element's own writeToParcel output, and
        // a null array is written so that createTypedArray reads it back as null.
        out.writeTypedArray(this.messageList, flags);
        out.writeInt(29487);
        out.writeInt(this.rangeTime);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    private ImMessageList(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m != -1) {
                switch (m) {
                    case 14389:
                        this.shopType = in.readInt();
                        break;
                    case 24190:
                        // Must pair with writeTypedArray: createTypedArray reads the length and
                        // calls ImMessageData.CREATOR once per element.
                        this.messageList = in.createTypedArray(ImMessageData.CREATOR);
                        break;
                    case 29487:
                        this.rangeTime = in.readInt();
                        break;
                    case 42817:
                        this.headLine = in.readString();
                        break;
                    case 55125:
                        this.chatType = in.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public ImMessageList() {
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public DPObject toDPObject() {
        // An empty or null messageList both store null under MessageList, because
        // ImMessageData.toDPObjectArray returns null for zero length; a list of 2 messages stores
        // a 2-element DPObject array.
        return new DPObject("ImMessageList").edit().putInt("ChatType", this.chatType).putString("HeadLine", this.headLine).putInt("ShopType", this.shopType).putArray("MessageList", ImMessageData.toDPObjectArray(this.messageList)).putInt("RangeTime", this.rangeTime).generate();
    }
}
