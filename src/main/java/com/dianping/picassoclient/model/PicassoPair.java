/*
 * Pairs a name with a version string, plus the isPresent flag inherited from BasicModel, and
 * serves as the element type of PicassoCdnDo's delete list. It reads from an archive stream
 * through decode and renders itself as a DPObject. It writes and restores itself through an
 * Android Parcel as tag/value pairs closed by -1. Both name and version start as empty strings
 * rather than null.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.model.BasicModel;
import com.google.gson.annotations.SerializedName;

public class PicassoPair extends BasicModel {
    public static final DecodingFactory<PicassoPair> DECODER = new DecodingFactory<PicassoPair>() {
        public PicassoPair[] createArray(int size) {
            return new PicassoPair[size];
        }

        public PicassoPair createInstance(int token) {
            // Returns an instance for every token; only 57150 gives isPresent true.
            return token == 57150 ? new PicassoPair() : new PicassoPair(false);
        }
    };
    public static final Parcelable.Creator<PicassoPair> CREATOR = new Parcelable.Creator<PicassoPair>() {
        public PicassoPair createFromParcel(Parcel source) {
            // Members missing from the parcel keep their empty-string defaults. A boolean value
            // counts as true only when it equals 1.
            PicassoPair object = new PicassoPair();
            while (true) {
                int token = source.readInt();
                if (token == -1) {
                    return object;
                }
                switch (token) {
                    case 2093:
                        object.version = source.readString();
                        break;
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 31416:
                        object.name = source.readString();
                        break;
                }
            }
        }

        public PicassoPair[] newArray(int size) {
            return new PicassoPair[size];
        }
    };

    @SerializedName("name")
    public String name;

    @SerializedName("version")
    public String version;


    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int token;
        // A zero or negative tag ends the object. Unknown tags are skipped so the following
        // members still line up.
        while ((token = unarchiver.readMemberHash16()) > 0) {
            switch (token) {
            case 2093:
                this.version = unarchiver.readString();
                break;
            case 2633:
                this.isPresent = unarchiver.readBoolean();
                break;
            case 31416:
                this.name = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    /**
     * Tag order here need not match the reader, which looks up each tag in its switch; -1 must
     * come last because it stops CREATOR.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(2093);
        out.writeString(this.version);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(-1);
    }

    /**
     * Null or empty input returns null. Otherwise the output keeps its length and null positions,
     * e.g. [p, null] gives [p.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PicassoPair[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjs = new DPObject[array.length];
        int i = 0;
        for (PicassoPair obj : array) {
            if (obj != null) {
                dpobjs[i] = obj.toDPObject();
            } else {
                dpobjs[i] = null;
            }
            i++;
        }
        return dpobjs;
    }

    public DPObject toDPObject() {
        return new DPObject("PicassoPair").edit().putBoolean("isPresent",
                this.isPresent).putString("version", this.version).putString("name", this.name).generate();
    }

    public PicassoPair() {
        this.isPresent = true;
        this.version = "";
        this.name = "";
    }

    public PicassoPair(boolean isPresent) {
        this.isPresent = isPresent;
        this.version = "";
        this.name = "";
    }

    public PicassoPair(boolean isPresent, int initDepth) {
        this.isPresent = isPresent;
        this.version = "";
        this.name = "";
    }

    public String toString() {
        return "PicassoPair{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
