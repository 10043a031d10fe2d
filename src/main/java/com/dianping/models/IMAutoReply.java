/*
 * Wraps a reply that carries an int code, an error message and a nested IMAutoReplyData payload,
 * and converts it between the DP archive stream, an Android Parcel, a DPObject and JSON. Every
 * reading path dispatches on int tags, so fields may come in any order. The nested payload is
 * handed to IMAutoReplyData's own DECODER, Parcelable methods and toDPObject.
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

public class IMAutoReply implements Parcelable, Decoding {
    public static final DecodingFactory<IMAutoReply> DECODER = new DecodingFactory<IMAutoReply>() {
        public IMAutoReply[] createArray(int size) {
            return new IMAutoReply[size];
        }

        // Type 20656 is the only type accepted; any other type yields null.
        public IMAutoReply createInstance(int type) {
            if (type == 20656) {
                return new IMAutoReply();
            }
            return null;
        }
    };
    public static final Creator<IMAutoReply> CREATOR = new Creator<IMAutoReply>() {
        public IMAutoReply createFromParcel(Parcel parcel) {
            return new IMAutoReply(parcel);
        }

        public IMAutoReply[] newArray(int size) {
            return new IMAutoReply[size];
        }
    };

    @SerializedName("errorMsg")
    public String errorMsg;

    @SerializedName("data")
    public IMAutoReplyData data;

    @SerializedName("code")
    public int code;

    /**
     * Reads tags until one is zero or less. Tag 61316 decodes a whole nested IMAutoReplyData
     * through readObject instead of a plain value, and unknown tags are skipped.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                return;
            }
            switch (hash16) {
                case 37743:
                    errorMsg = unarchiver.readString();
                    break;
                case 44483:
                    code = unarchiver.readInt();
                    break;
                case 61316:
                    data = unarchiver.readObject(IMAutoReplyData.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * writeParcelable stores the class name of data before its contents, or a null marker when
     * data is null, so the reader needs a class loader to find the class again.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(37743);
        out.writeString(errorMsg);
        out.writeInt(61316);
        out.writeParcelable(data, flags);
        out.writeInt(44483);
        out.writeInt(code);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public IMAutoReply() {
    }

    private IMAutoReply(Parcel parcel) {
        while (true) {
            int hash16 = parcel.readInt();
            if (hash16 == -1) {
                return;
            }
            switch (hash16) {
                case 37743:
                    errorMsg = parcel.readString();
                    break;
                case 44483:
                    code = parcel.readInt();
                    break;
                case 61316:
                    // readParcelable needs a class loader to resolve the class name that
                    // writeParcelable stored. A SingleClassLoader built for IMAutoReplyData is
                    // passed here, and the result is cast back to that type.
                    data = (IMAutoReplyData) parcel.readParcelable(new SingleClassLoader(IMAutoReplyData.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null or empty input returns null rather than an empty array, and null elements stay null
     * at their index.
     */
    public static DPObject[] toDPObjectArray(IMAutoReply[] array) {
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

    public DPObject toDPObject() {
        // A null data is stored as a null object entry, so toDPObject is never called on a missing
        // payload.
        return (new DPObject("IMAutoReply")).edit().putString("errorMsg", errorMsg).putObject("data", data == null ? null : data.toDPObject()).putInt("code", code).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
