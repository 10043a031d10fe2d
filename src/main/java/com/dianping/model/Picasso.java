/*
 * Carries a list of script entries (js), a list of script groups (groups), two string lists, the
 * group and data strings, the interval and bundle ints, and the inherited isPresent flag. It
 * converts them between the archive stream, an Android Parcel and a DPObject. Nested PicassoJS and
 * PicassoJSGroup elements go through those classes' own DECODER, CREATOR and toDPObjectArray, so
 * every path here depends on the nested classes keeping matching formats. Members a reader never
 * meets keep the constructor's empty arrays, empty strings and zeros.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Picasso extends BasicModel {
    public static final DecodingFactory<Picasso> DECODER = new DecodingFactory<Picasso>() {
        public Picasso[] createArray(int len) {
            return new Picasso[len];
        }

        // Only the type code shown gives isPresent true; any other code returns an instance with
        // the same empty defaults but marked absent.
        public Picasso createInstance(int type) {
            if (type == 2744) {
                return new Picasso();
            }
            return new Picasso(false);
        }
    };
    public static final Parcelable.Creator<Picasso> CREATOR = new Parcelable.Creator<Picasso>() {
        public Picasso[] newArray(int size) {
            return new Picasso[size];
        }

        public Picasso createFromParcel(Parcel source) {
            Picasso object = new Picasso();
            // Each value in the parcel follows its tag and the loop ends at -1; because reading
            // starts from the no-argument constructor, a parcel holding only 2633,0,-1 yields an
            // absent object with every other member at its default.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 3067:
                        object.fuck64kdatalist = source.createStringArray();
                        break;
                    case 3401:
                        // createTypedArray reads the element count and, for each element, a
                        // presence marker before calling PicassoJS.CREATOR, which consumes that
                        // element up to its own -1; this matches writeTypedArray in writeToParcel,
                        // and a null array written there reads back as null rather than the empty
                        // default.
                        object.js = source.createTypedArray(PicassoJS.CREATOR);
                        break;
                    case 28649:
                        object.groups = source.createTypedArray(PicassoJSGroup.CREATOR);
                        break;
                    case 40285:
                        object.bundle = source.readInt();
                        break;
                    case 50490:
                        object.interval = source.readInt();
                        break;
                    case 53733:
                        object.datalist = source.createStringArray();
                        break;
                    case 61316:
                        object.data = source.readString();
                        break;
                    case 62367:
                        object.group = source.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("groups")
    public PicassoJSGroup[] groups;
    @SerializedName("interval")
    public int interval;
    @SerializedName("bundle")
    public int bundle;
    @SerializedName("group")
    public String group;
    @SerializedName("fuck64kdatalist")
    public String[] fuck64kdatalist;
    @SerializedName("js")
    public PicassoJS[] js;
    @SerializedName("datalist")
    public String[] datalist;
    @SerializedName("data")
    public String data;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.readMemberHash16();
            // A tag of zero or less ends the object; unknown tags are skipped with skipAnyObject
            // so later members are still read from the right place.
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = archiver.readBoolean();
                        break;
                    case 3067:
                        this.fuck64kdatalist = archiver.readStringArray();
                        break;
                    case 3401:
                        // Nested entries are decoded through PicassoJS.DECODER, so that class's
                        // tags govern their contents.
                        this.js = archiver.readArray(PicassoJS.DECODER);
                        break;
                    case 28649:
                        this.groups = archiver.readArray(PicassoJSGroup.DECODER);
                        break;
                    case 40285:
                        this.bundle = archiver.readInt();
                        break;
                    case 50490:
                        this.interval = archiver.readInt();
                        break;
                    case 53733:
                        this.datalist = archiver.readStringArray();
                        break;
                    case 61316:
                        this.data = archiver.readString();
                        break;
                    case 62367:
                        this.group = archiver.readString();
                        break;
                    default:
                        archiver.skipAnyObject();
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
        out.writeInt(28649);
        // flags is passed on so the nested PicassoJSGroup and PicassoJS elements are written with
        // the same parcel flags.
        out.writeTypedArray(this.groups, flags);
        out.writeInt(50490);
        out.writeInt(this.interval);
        out.writeInt(40285);
        out.writeInt(this.bundle);
        out.writeInt(62367);
        out.writeString(this.group);
        out.writeInt(3067);
        out.writeStringArray(this.fuck64kdatalist);
        out.writeInt(3401);
        out.writeTypedArray(this.js, flags);
        out.writeInt(53733);
        out.writeStringArray(this.datalist);
        out.writeInt(61316);
        out.writeString(this.data);
        // The -1 must come last; it is what stops createFromParcel's loop.
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(Picasso[] array) {
        // Returns null for a null or empty array and keeps null elements as null slots in the
        // result.
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    public DPObject toDPObject() {
        // Nested arrays go through the nested classes' toDPObjectArray, so the default zero-length
        // groups and js arrays are stored as null. The plain string arrays are passed as they are,
        // empty or not.
        return new DPObject("Picasso").edit().putBoolean("isPresent", this.isPresent).putArray("groups", PicassoJSGroup.toDPObjectArray(this.groups)).putInt("interval", this.interval).putInt("bundle", this.bundle).putString("group", this.group).putStringArray("fuck64kdatalist", this.fuck64kdatalist).putArray("js", PicassoJS.toDPObjectArray(this.js)).putStringArray("datalist", this.datalist).putString("data", this.data).generate();
    }

    /**
     * Every array starts zero-length and every string empty, so no member is null after
     * construction.
     */
    public Picasso() {
        this.isPresent = true;
        this.groups = new PicassoJSGroup[0];
        this.interval = 0;
        this.bundle = 0;
        this.group = "";
        this.fuck64kdatalist = new String[0];
        this.js = new PicassoJS[0];
        this.datalist = new String[0];
        this.data = "";
    }

    public Picasso(boolean isPresent) {
        this.isPresent = isPresent;
        this.groups = new PicassoJSGroup[0];
        this.interval = 0;
        this.bundle = 0;
        this.group = "";
        this.fuck64kdatalist = new String[0];
        this.js = new PicassoJS[0];
        this.datalist = new String[0];
        this.data = "";
    }

    public Picasso(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.groups = new PicassoJSGroup[0];
        this.interval = 0;
        this.bundle = 0;
        this.group = "";
        this.fuck64kdatalist = new String[0];
        this.js = new PicassoJS[0];
        this.datalist = new String[0];
        this.data = "";
    }
}
