/*
 * Carries one shop message: its text, update time, unread count, title, picture link, skip link
 * and label. It moves between four forms: an archive stream read by decode, an Android Parcel, a
 * DPObject and JSON, and it also implements Serializable. Archive reading starts when DECODER
 * creates an empty object for the matching type code, which decode then fills member by member.
 * Parcel transfer pairs writeToParcel with the private constructor reached through CREATOR. Both
 * use the same numeric tags as decode, and both end each record with -1.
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

public class ImShopMessage implements Parcelable, Decoding, Serializable {
    public static final DecodingFactory<ImShopMessage> DECODER = new DecodingFactory<ImShopMessage>() {
        public ImShopMessage[] createArray(int i) {
            return new ImShopMessage[i];
        }

        // Only type code 44546 yields an object. Any other code returns null, so callers must
        // expect null for foreign records.
        public ImShopMessage createInstance(int type) {
            if (type == 44546) {
                return new ImShopMessage();
            }
            return null;
        }
    };
    public static final Creator<ImShopMessage> CREATOR = new Creator<ImShopMessage>() {
        public ImShopMessage createFromParcel(Parcel parcel) {
            return new ImShopMessage(parcel);
        }

        public ImShopMessage[] newArray(int i) {
            return new ImShopMessage[i];
        }
    };
    @SerializedName("message")
    public String message;
    /**
     * Held as text as received, not parsed into a time value.
     */
    @SerializedName("updateTime")
    public String updateTime;
    /**
     * Read with readInt; stays 0 when the member is absent.
     */
    @SerializedName("unReadNum")
    public int unReadNum;
    @SerializedName("skipUrl")
    public String skipUrl;
    @SerializedName("gaLabel")
    public String gaLabel;
    @SerializedName("title")
    public String title;
    @SerializedName("picUrl")
    public String picUrl;

    /**
     * Each key read selects one member, and a key of zero or below ends the record. An
     * ArchiveException from the decoder propagates after earlier fields have already been
     * assigned. skipAnyObject is needed on the default path so an unknown member's value is not
     * read as the next key.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 3012:
                        this.message = decoder.readString();
                        break;
                    case 10872:
                        this.updateTime = decoder.readString();
                        break;
                    case 11740:
                        this.picUrl = decoder.readString();
                        break;
                    case 14057:
                        this.title = decoder.readString();
                        break;
                    case 18343:
                        this.gaLabel = decoder.readString();
                        break;
                    case 30823:
                        this.skipUrl = decoder.readString();
                        break;
                    case 41999:
                        this.unReadNum = decoder.readInt();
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
     * Writes seven tag and value pairs, in an order different from decode's cases, then -1. The
     * reader dispatches on tags, so order is free, but each tag must stay paired with the same
     * field in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(10872);
        dest.writeString(this.updateTime);
        dest.writeInt(3012);
        dest.writeString(this.message);
        dest.writeInt(41999);
        dest.writeInt(this.unReadNum);
        dest.writeInt(30823);
        dest.writeString(this.skipUrl);
        dest.writeInt(18343);
        dest.writeString(this.gaLabel);
        dest.writeInt(14057);
        dest.writeString(this.title);
        dest.writeInt(11740);
        dest.writeString(this.picUrl);
        dest.writeInt(-1);
    }

    /**
     * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public ImShopMessage() {}

    /**
     * Starts with every field at its default and fills in fields as tags arrive, stopping at the
     * first -1. For example, 41999 followed by 3 sets unReadNum to 3.
     */
    private ImShopMessage(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 3012:
                        this.message = in.readString();
                        break;
                    case 10872:
                        this.updateTime = in.readString();
                        break;
                    case 11740:
                        this.picUrl = in.readString();
                        break;
                    case 14057:
                        this.title = in.readString();
                        break;
                    case 18343:
                        this.gaLabel = in.readString();
                        break;
                    case 30823:
                        this.skipUrl = in.readString();
                        break;
                    case 41999:
                        this.unReadNum = in.readInt();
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
     * Returns null for null or empty input. Otherwise it returns one DPObject per slot, with null
     * slots staying null.
     */
    public static DPObject[] toDPObjectArray(ImShopMessage[] array) {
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
     * Uses capitalised keys such as "UpdateTime" and "UnReadNum", which differ from the lower
     * camel case JSON names. Code reading this DPObject must use the capitalised spelling.
     */
    public DPObject toDPObject() {
        return new DPObject("ImShopMessage").edit().putString("UpdateTime", this.updateTime).putString("Message", this.message).putInt("UnReadNum", this.unReadNum).putString("SkipUrl", this.skipUrl).putString("GaLabel", this.gaLabel).putString("Title", this.title).putString("PicUrl", this.picUrl).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
