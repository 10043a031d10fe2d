/*
 * Model with six string fields plus the inherited isPresent flag, filled either by decode from an
 * Unarchiver stream or by CREATOR from a Parcel, and convertible to a DPObject. Unlike a
 * positional parcel, writeToParcel writes each value after its member hash and ends with -1;
 * CREATOR reads tag/value pairs until it meets -1, so field order in the parcel is free, but both
 * sides must use the same tags. Every constructor sets the strings to "", so members that never
 * arrive stay empty rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedBusinessVideoConfigDo extends BasicModel {

    public static final DecodingFactory<WedBusinessVideoConfigDo> DECODER = new DecodingFactory<WedBusinessVideoConfigDo>() {
        public WedBusinessVideoConfigDo[] createArray(int size) {
            return new WedBusinessVideoConfigDo[size];
        }

        public WedBusinessVideoConfigDo createInstance(int type) {
            // Type 56680 gives a present object; any other type still yields an object, with
            // isPresent false, so the caller gets a non-null placeholder. For example,
            // createInstance(1) returns new WedBusinessVideoConfigDo(false).
            return type == 56680 ? new WedBusinessVideoConfigDo() : new WedBusinessVideoConfigDo(false);
        }
    };
    public static final Parcelable.Creator<WedBusinessVideoConfigDo> CREATOR = new Parcelable.Creator<WedBusinessVideoConfigDo>() {
        public WedBusinessVideoConfigDo[] newArray(int size) {
            return new WedBusinessVideoConfigDo[size];
        }

        public WedBusinessVideoConfigDo createFromParcel(Parcel source) {
            // Starts from the no-argument constructor, so isPresent begins true and every string
            // is "" until a tag overwrites it.
            WedBusinessVideoConfigDo obj = new WedBusinessVideoConfigDo();
            while (true) {
                int i = source.readInt();
                // -1 is the terminator that writeToParcel appends after the last pair.
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 18357:
                        obj.accessKey = source.readString();
                        break;
                    case 24671:
                        obj.policy = source.readString();
                        break;
                    case 42821:
                        obj.signature = source.readString();
                        break;
                    case 56696:
                        obj.tenantId = source.readString();
                        break;
                    case 58416:
                        obj.bucket = source.readString();
                        break;
                    case 62872:
                        obj.host = source.readString();
                        break;
                    // An unlisted tag is passed over without reading a value, so the writer and
                    // this reader must use the same tag set for the pairs to stay aligned.
                    default:
                        break;
                }
            }

        }
    };

    @SerializedName("tenantId")
    public String tenantId;

    @SerializedName("policy")
    public String policy;

    @SerializedName("host")
    public String host;

    @SerializedName("signature")
    public String signature;

    @SerializedName("accessKey")
    public String accessKey;

    @SerializedName("bucket")
    public String bucket;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            // A non-positive hash ends the member list; fields not seen keep their constructor
            // defaults.
            if (i <= 0) {
                return;
            }
            switch (i) {
                // Hash 2633 carries isPresent in both decode and the parcel format, as it does in
                // the other BasicModel subclasses here.
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 18357:
                    this.accessKey = unarchiver.readString();
                    break;
                case 24671:
                    this.policy = unarchiver.readString();
                    break;
                case 42821:
                    this.signature = unarchiver.readString();
                    break;
                case 56696:
                    this.tenantId = unarchiver.readString();
                    break;
                case 58416:
                    this.bucket = unarchiver.readString();
                    break;
                case 62872:
                    this.host = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value follows its tag, matching a case in CREATOR; the closing -1 stops the
        // reader's loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(56696);
        parcel.writeString(this.tenantId);
        parcel.writeInt(24671);
        parcel.writeString(this.policy);
        parcel.writeInt(62872);
        parcel.writeString(this.host);
        parcel.writeInt(42821);
        parcel.writeString(this.signature);
        parcel.writeInt(18357);
        parcel.writeString(this.accessKey);
        parcel.writeInt(58416);
        parcel.writeString(this.bucket);
        parcel.writeInt(-1);
    }

    /**
     * Converts element by element and keeps positions, leaving null slots null; a null or empty
     * input returns null, not an empty array. For example, [a, null] gives [a.toDPObject(), null],
     * and [] gives null.
     */
    public static DPObject[] toDPObjectArray(WedBusinessVideoConfigDo[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            int i = 0;
            for (int n = array.length; i < n; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }

        return dpObjects;
    }

    public DPObject toDPObject() {
        // Readers of this DPObject must use these exact keys: "IsPresent" for the flag and the
        // lower-case field names for the strings.
        return new DPObject("WedBusinessVideoConfigDo").edit().putBoolean("IsPresent", this.isPresent).putString("tenantId", this.tenantId).putString("policy", this.policy).putString("host", this.host).putString("signature", this.signature).putString("accessKey", this.accessKey).putString("bucket", this.bucket).generate();
    }

    public WedBusinessVideoConfigDo() {
        this.isPresent = true;
        this.tenantId = "";
        this.policy = "";
        this.host = "";
        this.signature = "";
        this.accessKey = "";
        this.bucket = "";
    }

    public WedBusinessVideoConfigDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.tenantId = "";
        this.policy = "";
        this.host = "";
        this.signature = "";
        this.accessKey = "";
        this.bucket = "";
    }

    /**
     * Sets the same defaults as the one-argument constructor: the given isPresent and empty
     * strings.
     */
    public WedBusinessVideoConfigDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.tenantId = "";
        this.policy = "";
        this.host = "";
        this.signature = "";
        this.accessKey = "";
        this.bucket = "";
    }
}
