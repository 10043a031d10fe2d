/*
 * Holds auto-reply settings: an openReply int, an overTime int, and three message strings for the
 * over-time, offline and online cases. It moves them between the DP archive stream, an Android
 * Parcel, a DPObject and JSON. It is the nested payload of IMAutoReply, which calls its DECODER,
 * its Parcelable code and its toDPObject. Both readers match fields by int tag, so the order in
 * writeToParcel is free, but each tag must carry the same value type on both sides.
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

public class IMAutoReplyData implements Parcelable, Decoding {
    public static final DecodingFactory<IMAutoReplyData> DECODER = new DecodingFactory<IMAutoReplyData>() {
        public IMAutoReplyData[] createArray(int size) {
            return new IMAutoReplyData[size];
        }

        // Type 10695 is the only type accepted; any other type yields null.
        public IMAutoReplyData createInstance(int type) {
            if (type == 10695) {
                return new IMAutoReplyData();
            }
            return null;
        }
    };
    public static final Creator<IMAutoReplyData> CREATOR = new Creator<IMAutoReplyData>() {
        public IMAutoReplyData createFromParcel(Parcel parcel) {
            return new IMAutoReplyData(parcel);
        }

        public IMAutoReplyData[] newArray(int size) {
            return new IMAutoReplyData[size];
        }
    };

    @SerializedName("openReply")
    public int openReply;

    @SerializedName("overTime")
    public int overTime;

    @SerializedName("overTimeMsg")
    public String overTimeMsg;

    @SerializedName("offlineMsg")
    public String offlineMsg;

    @SerializedName("onlineMsg")
    public String onlineMsg;

    /**
     * Reads members until readMemberHash16 returns zero or less and skips the value of any unknown
     * tag. Example: tags 429, then 33494, then 0 set openReply and onlineMsg and stop, leaving
     * overTime at 0 and the other two strings null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                return;
            }
            switch (hash16) {
                case 429:
                    openReply = unarchiver.readInt();
                    break;
                case 11568:
                    overTimeMsg = unarchiver.readString();
                    break;
                case 24513:
                    offlineMsg = unarchiver.readString();
                    break;
                case 26184:
                    overTime = unarchiver.readInt();
                    break;
                case 33494:
                    onlineMsg = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * The two int fields are written with writeInt and read back with readInt, and the strings use
     * writeString and readString. Changing the type on one side alone would put every later tag
     * out of step, and -1 must stay last to end the read loop.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(429);
        out.writeInt(openReply);
        out.writeInt(26184);
        out.writeInt(overTime);
        out.writeInt(11568);
        out.writeString(overTimeMsg);
        out.writeInt(24513);
        out.writeString(offlineMsg);
        out.writeInt(33494);
        out.writeString(onlineMsg);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public IMAutoReplyData() {
    }

    /**
     * Loops on tags until the -1 terminator; a field whose tag is absent keeps its Java default of
     * 0 or null.
     */
    private IMAutoReplyData(Parcel parcel) {
        while (true) {
            int hash16 = parcel.readInt();
            if (hash16 == -1) {
                return;
            }
            switch (hash16) {
                case 429:
                    openReply = parcel.readInt();
                    break;
                case 11568:
                    overTimeMsg = parcel.readString();
                    break;
                case 24513:
                    offlineMsg = parcel.readString();
                    break;
                case 26184:
                    overTime = parcel.readInt();
                    break;
                case 33494:
                    onlineMsg = parcel.readString();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty input gives null, not an empty array; a null element maps to null at the
     * same index.
     */
    public static DPObject[] toDPObjectArray(IMAutoReplyData[] array) {
        DPObject[] dPObjectArray = null;
        if (array != null && array != null && array.length > 0) {
            dPObjectArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    dPObjectArray[i] = array[i].toDPObject();
                } else {
                    dPObjectArray[i] = null;
                }
            }
        }
        return dPObjectArray;
    }

    /**
     * The keys match the Gson names on the fields, so the DPObject and JSON forms agree on field
     * names.
     */
    public DPObject toDPObject() {
        return (new DPObject("IMAutoReplyData")).edit().putInt("openReply", openReply).putInt("overTime", overTime).putString("overTimeMsg", overTimeMsg).putString("offlineMsg", offlineMsg).putString("onlineMsg", onlineMsg).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
