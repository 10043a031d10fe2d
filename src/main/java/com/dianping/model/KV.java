/*
 * Stores a key/value string pair with an optional nested ModulesExtra. decode reads it from the
 * archive stream, CREATOR and writeToParcel pass it through Parcels, and toDPObject turns it into
 * a DPObject. In the Parcel each field is an int tag followed by its value, and a -1 closes the
 * object, so the reader accepts fields in any order and stops at the -1. The isPresent flag marks
 * whether the instance carries data.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class KV extends BasicModel {
    public static final DecodingFactory<KV> DECODER = new DecodingFactory<KV>() {
        public KV[] createArray(int size) {
            return new KV[size];
        }

        // Token 2411 gives a present KV. Unlike the factories of the other models here, any other
        // token gives KV(false), a placeholder whose isPresent is false, rather than null.
        public KV createInstance(int token) {
            if (token == 2411) {
                return new KV();
            } else {
                return new KV(false);
            }
        }
    };
    public static final Parcelable.Creator<KV> CREATOR = new Parcelable.Creator<KV>() {
        public KV createFromParcel(Parcel in) {
            KV obj = new KV();
            // Loops on tag ints until -1; each known tag reads the value that writeToParcel put
            // right after it.
            while (true) {
                int tmpValue = in.readInt();
                if (tmpValue == -1) {
                    break;
                }
                switch (tmpValue) {
                    case 2633:
                        obj.isPresent = in.readInt() == 1;
                        break;
                    case 9790:
                        obj.key = in.readString();
                        break;
                    case 42424:
                        obj.value = in.readString();
                        break;
                    case 42996:
                        obj.extra = (ModulesExtra) in.readParcelable(new SingleClassLoader(ModulesExtra.class));
                        break;
                    default:
                        break;
                }
            }
            return obj;
        }

        public KV[] newArray(int size) {
            return new KV[size];
        }
    };
    @SerializedName("extra")
    public ModulesExtra extra;
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;

    /**
     * Starts present, with empty strings and an extra built at depth 0.
     */
    public KV() {
        this.isPresent = true;
        this.extra = new ModulesExtra(false, 0);
        this.key = "";
        this.value = "";
    }

    public KV(boolean isPresent) {
        this.isPresent = isPresent;
        this.extra = new ModulesExtra(false, 0);
        this.key = "";
        this.value = "";
    }

    /**
     * depth limits how deep a ModulesExtra chain is built. The value is raised first, so a caller
     * passing 10 builds an extra at depth 11, while one passing 11 reaches 12 and leaves extra
     * null.
     */
    public KV(boolean isPresent, int depth) {
        depth++;
        this.isPresent = isPresent;
        this.extra = depth < 12 ? new ModulesExtra(false, depth) : null;
        this.key = "";
        this.value = "";
    }

    /**
     * Reads member hashes until a non-positive one. Unknown members are skipped so the stream
     * stays aligned, and members that are not sent keep the constructor defaults.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key > 0) {
                switch (key) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 9790:
                        this.key = decoder.readString();
                        break;
                    case 42424:
                        this.value = decoder.readString();
                        break;
                    case 42996:
                        this.extra = decoder.readObject(ModulesExtra.DECODER);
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
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(42996);
        out.writeParcelable(this.extra, flags);
        out.writeInt(9790);
        out.writeString(this.key);
        out.writeInt(42424);
        out.writeString(this.value);
        // The -1 terminator ends the read loop in CREATOR; without it the reader would keep
        // consuming ints past this object.
        out.writeInt(-1);
    }

    /**
     * Returns null for a null or empty array; otherwise returns an array of the same length in
     * which null entries stay null.
     */
    public static DPObject[] toDPObjectArray(KV[] array) {
        DPObject[] objArray = null;
        if (array != null && array.length > 0) {
            objArray = new DPObject[array.length];
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i] != null) {
                    objArray[i] = array[i].toDPObject();
                } else {
                    objArray[i] = null;
                }
            }
        }
        return objArray;
    }

    public DPObject toDPObject() {
        // Extra is put only when it exists and its isPresent is true; otherwise null is stored.
        return new DPObject("KV").edit().putBoolean("isPresent", this.isPresent).putObject("Extra", this.extra != null && this.extra.isPresent ? this.extra.toDPObject() : null).putString("Key", this.key).putString("Value", this.value).generate();
    }
}
