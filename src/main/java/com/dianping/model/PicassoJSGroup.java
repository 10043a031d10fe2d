/*
 * Names one group of scripts by groupName and lists them in jsList, alongside the inherited
 * isPresent flag, and moves the group between the archive stream, an Android Parcel and a
 * DPObject. Picasso holds an array of these and reads and writes it through this class's DECODER,
 * CREATOR and toDPObjectArray, so the tags here are part of Picasso's formats too.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PicassoJSGroup extends BasicModel {
    public static final DecodingFactory<PicassoJSGroup> DECODER = new DecodingFactory<PicassoJSGroup>() {
        public PicassoJSGroup[] createArray(int len) {
            return new PicassoJSGroup[len];
        }

        // Only the matching type code gives a present group; other codes give an empty group with
        // isPresent false.
        public PicassoJSGroup createInstance(int type) {
            if (type == 60716) {
                return new PicassoJSGroup();
            }
            return new PicassoJSGroup(false);
        }
    };
    public static final Parcelable.Creator<PicassoJSGroup> CREATOR = new Parcelable.Creator<PicassoJSGroup>() {
        public PicassoJSGroup[] newArray(int size) {
            return new PicassoJSGroup[size];
        }

        public PicassoJSGroup createFromParcel(Parcel source) {
            PicassoJSGroup object = new PicassoJSGroup();
            // Reads tag-value pairs up to -1; the stream 2633,1,10802,"g",57053,["a","b"],-1
            // yields a present group "g" whose jsList holds "a" and "b". If a null array was
            // written, jsList comes back null.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10802:
                        object.groupName = source.readString();
                        break;
                    case 57053:
                        object.jsList = source.createStringArray();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("jsList")
    public String[] jsList;
    @SerializedName("groupName")
    public String groupName;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.readMemberHash16();
            // A tag of zero or less ends the group; members with unknown tags are skipped so later
            // members are still found.
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = archiver.readBoolean();
                        break;
                    case 10802:
                        this.groupName = archiver.readString();
                        break;
                    case 57053:
                        this.jsList = archiver.readStringArray();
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
        out.writeInt(57053);
        out.writeStringArray(this.jsList);
        out.writeInt(10802);
        out.writeString(this.groupName);
        // The closing -1 ends the reader's loop and, inside Picasso's typed array, marks the end
        // of this element.
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(PicassoJSGroup[] array) {
        // Null or empty input returns null; null elements stay null.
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
        // Keys match the field names exactly.
        return new DPObject("PicassoJSGroup").edit().putBoolean("isPresent", this.isPresent).putStringArray("jsList", this.jsList).putString("groupName", this.groupName).generate();
    }

    /**
     * Starts with an empty jsList and an empty groupName, never null.
     */
    public PicassoJSGroup() {
        this.isPresent = true;
        this.jsList = new String[0];
        this.groupName = "";
    }

    public PicassoJSGroup(boolean isPresent) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }

    public PicassoJSGroup(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }
}
