/*
 * Holds one quick reply, an integer id and its display name, and converts it between an archive
 * stream, an Android Parcel, a DPObject and JSON. It is also Serializable. DECODER hands decode an
 * empty instance for type code 43372. The parcel path pairs writeToParcel with the private
 * constructor behind CREATOR, using the archive keys as tags and ending with -1.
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

public class QuickReplyDo implements Parcelable, Decoding, Serializable {
    public static final DecodingFactory<QuickReplyDo> DECODER = new DecodingFactory<QuickReplyDo>() {
        public QuickReplyDo[] createArray(int i) {
            return new QuickReplyDo[i];
        }

        // Other type codes return null.
        public QuickReplyDo createInstance(int type) {
            if (type == 43372) {
                return new QuickReplyDo();
            }
            return null;
        }
    };
    public static final Creator<QuickReplyDo> CREATOR = new Creator<QuickReplyDo>() {
        public QuickReplyDo createFromParcel(Parcel parcel) {
            return new QuickReplyDo(parcel);
        }

        public QuickReplyDo[] newArray(int i) {
            return new QuickReplyDo[i];
        }
    };
    @SerializedName("quickReplyName")
    public String quickReplyName;
    /**
     * Stays 0 when its key is absent, so 0 cannot be told apart from a missing id.
     */
    @SerializedName("quickReplyId")
    public int quickReplyId;

    /**
     * Key 14453 reads the name and 27873 reads the id. Unknown positive keys have their value
     * skipped, and a key of zero or below ends decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 14453:
                        this.quickReplyName = decoder.readString();
                        break;
                    case 27873:
                        this.quickReplyId = decoder.readInt();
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
     * Writes name then id, each behind its tag, then -1. The constructor relies on the tags, not
     * on this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(14453);
        dest.writeString(this.quickReplyName);
        dest.writeInt(27873);
        dest.writeInt(this.quickReplyId);
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public QuickReplyDo() {}

    /**
     * Reads pairs until -1. For example, 27873 followed by 5 sets quickReplyId to 5.
     */
    private QuickReplyDo(Parcel in) {
        while (true) {
            int key = in.readInt();
            if (key != -1) {
                switch (key) {
                    case 14453:
                        this.quickReplyName = in.readString();
                        break;
                    case 27873:
                        this.quickReplyId = in.readInt();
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
     * Null or zero-length input gives null. Otherwise each slot is converted in place, and null
     * slots stay null.
     */
    public static DPObject[] toDPObjectArray(QuickReplyDo[] array) {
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
     * Keys match the JSON names, "quickReplyName" and "quickReplyId".
     */
    public DPObject toDPObject() {
        return new DPObject("QuickReplyDo").edit().putString("quickReplyName", this.quickReplyName).putInt("quickReplyId", this.quickReplyId).generate();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
