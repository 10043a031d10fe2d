/*
 * Holds a tip with an icon URL, a title and a status, and converts it like the other models:
 * archive decode, Parcel tag-value round trip ending in -1, DPObject and JSON. ImMessageData nests
 * one of these and calls its DECODER, CREATOR and toDPObject.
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

public class ImMessageTipDo implements Parcelable, Decoding {
    /**
     * Returns a new instance only for this class's token, otherwise null.
     */
    public static final DecodingFactory<ImMessageTipDo> DECODER = new DecodingFactory<ImMessageTipDo>() {
        public ImMessageTipDo[] createArray(int size) {
            return new ImMessageTipDo[size];
        }

        public ImMessageTipDo createInstance(int token) {
            if (token == 4264) {
                return new ImMessageTipDo();
            }
            return null;
        }
    };
    public static final Creator<ImMessageTipDo> CREATOR = new Creator<ImMessageTipDo>() {
        public ImMessageTipDo createFromParcel(Parcel source) {
            return new ImMessageTipDo(source);
        }

        public ImMessageTipDo[] newArray(int size) {
            return new ImMessageTipDo[size];
        }
    };
    @SerializedName(value = "tipIconUrl")
    public String tipIconUrl;
    @SerializedName(value = "tipStatus")
    public int tipStatus;
    @SerializedName(value = "tipTitle")
    public String tipTitle;

    /**
     * Null or empty input gives null; null elements stay null at their index.
     */
    public static DPObject[] toDPObjectArray(ImMessageTipDo[] array) {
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
     * Reads keys until one is 0 or less; tipStatus uses the same key that ImMessageData decodes
     * into its own tipStatus field. Unknown keys are skipped with skipAnyObject so the next key is
     * read at the right position.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int i = decoder.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 4635:
                        this.tipTitle = decoder.readString();
                        break;
                    case 11737:
                        this.tipIconUrl = decoder.readString();
                        break;
                    case 57127:
                        this.tipStatus = decoder.readInt();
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
     * Three tag-value pairs followed by -1; the constructor below accepts them in any order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(11737);
        out.writeString(this.tipIconUrl);
        out.writeInt(4635);
        out.writeString(this.tipTitle);
        out.writeInt(57127);
        out.writeInt(this.tipStatus);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads until the -1 marker; a field whose tag is absent keeps its default, such as 0 for
     * tipStatus or null for tipTitle.
     */
    private ImMessageTipDo(Parcel in) {
        while (true) {
            int m = in.readInt();
            if (m != -1) {
                switch (m) {
                    case 4635:
                        this.tipTitle = in.readString();
                        break;
                    case 11737:
                        this.tipIconUrl = in.readString();
                        break;
                    case 57127:
                        this.tipStatus = in.readInt();
                        break;
                    default:
                        break;
                }
            } else {
                return;
            }
        }
    }

    public ImMessageTipDo() {
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public DPObject toDPObject() {
        // Unlike ImMessageData, the keys here keep the lowercase field names, such as tipIconUrl
        // and tipTitle.
        return new DPObject("ImMessageTipDo").edit().putString("tipIconUrl", this.tipIconUrl).putString("tipTitle", this.tipTitle).putInt("tipStatus", this.tipStatus).generate();
    }
}
