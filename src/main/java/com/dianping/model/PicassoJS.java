/*
 * Describes one script entry: its name, content and contentList, a hashcode string, a picassoUrl
 * with the isPicassoUrlExist and needloadjs flags, a list of group names, and the inherited
 * isPresent flag. Picasso reads and writes arrays of these through DECODER, CREATOR and
 * toDPObjectArray, so this class's parcel and archive layouts are part of Picasso's too. Each
 * reader starts from the no-argument constructor and fills only the members whose tags appear.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class PicassoJS extends BasicModel {
    public static final DecodingFactory<PicassoJS> DECODER = new DecodingFactory<PicassoJS>() {
        public PicassoJS[] createArray(int len) {
            return new PicassoJS[len];
        }

        // The matching type code gives a present instance; every other code still yields an
        // instance, with isPresent false and all other defaults.
        public PicassoJS createInstance(int type) {
            if (type == 33814) {
                return new PicassoJS();
            }
            return new PicassoJS(false);
        }
    };
    public static final Parcelable.Creator<PicassoJS> CREATOR = new Parcelable.Creator<PicassoJS>() {
        public PicassoJS[] newArray(int size) {
            return new PicassoJS[size];
        }

        public PicassoJS createFromParcel(Parcel source) {
            PicassoJS object = new PicassoJS();
            // Reads tag-value pairs until -1; for example 2633,1,31416,"a",43564,1,-1 gives a
            // present entry named "a" with needloadjs true, leaving content, hashcode and the
            // arrays at their empty defaults.
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 3278:
                        object.content = source.readString();
                        break;
                    case 16167:
                        object.hashcode = source.readString();
                        break;
                    case 28649:
                        // Tag 28649 here carries a string array, while the same tag in Picasso
                        // carries typed PicassoJSGroup elements. Tags only need to be distinct
                        // within one class, because each class reads its own members.
                        object.groups = source.createStringArray();
                        break;
                    case 31416:
                        object.name = source.readString();
                        break;
                    case 40061:
                        object.contentList = source.createStringArray();
                        break;
                    case 43564:
                        object.needloadjs = source.readInt() == 1;
                        break;
                    case 49662:
                        object.picassoUrl = source.readString();
                        break;
                    case 51521:
                        object.isPicassoUrlExist = source.readInt() == 1;
                        break;
                    default:
                        break;
                }
            }
        }
    };
    @SerializedName("groups")
    public String[] groups;
    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;
    @SerializedName("needloadjs")
    public boolean needloadjs;
    @SerializedName("contentList")
    public String[] contentList;
    @SerializedName("picassoUrl")
    public String picassoUrl;
    @SerializedName("content")
    public String content;
    @SerializedName("hashcode")
    public String hashcode;
    @SerializedName("name")
    public String name;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.readMemberHash16();
            // The loop ends on the first tag that is not positive; any unrecognised member is
            // skipped so the next tag is read from the right position.
            if (i > 0) {
                switch (i) {
                    case 2633:
                        this.isPresent = archiver.readBoolean();
                        break;
                    case 3278:
                        this.content = archiver.readString();
                        break;
                    case 16167:
                        this.hashcode = archiver.readString();
                        break;
                    case 28649:
                        this.groups = archiver.readStringArray();
                        break;
                    case 31416:
                        this.name = archiver.readString();
                        break;
                    case 40061:
                        this.contentList = archiver.readStringArray();
                        break;
                    case 43564:
                        // Booleans come from the archive directly here, whereas the parcel form
                        // stores them as 1 or 0.
                        this.needloadjs = archiver.readBoolean();
                        break;
                    case 49662:
                        this.picassoUrl = archiver.readString();
                        break;
                    case 51521:
                        this.isPicassoUrlExist = archiver.readBoolean();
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
        // The order of pairs here differs from the reader's case order, which works because each
        // value follows its tag. The final -1 is required, or createFromParcel would keep reading
        // into whatever the parcel holds after this entry.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(28649);
        out.writeStringArray(this.groups);
        out.writeInt(51521);
        out.writeInt(this.isPicassoUrlExist ? 1 : 0);
        out.writeInt(43564);
        out.writeInt(this.needloadjs ? 1 : 0);
        out.writeInt(40061);
        out.writeStringArray(this.contentList);
        out.writeInt(49662);
        out.writeString(this.picassoUrl);
        out.writeInt(3278);
        out.writeString(this.content);
        out.writeInt(16167);
        out.writeString(this.hashcode);
        out.writeInt(31416);
        out.writeString(this.name);
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(PicassoJS[] array) {
        // Null or empty input returns null; null elements are kept as null at the same index.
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
        // Keys match the field names, including isPresent, so DPObject readers use the Java
        // spellings.
        return new DPObject("PicassoJS").edit().putBoolean("isPresent", this.isPresent).putStringArray("groups", this.groups).putBoolean("isPicassoUrlExist", this.isPicassoUrlExist).putBoolean("needloadjs", this.needloadjs).putStringArray("contentList", this.contentList).putString("picassoUrl", this.picassoUrl).putString("content", this.content).putString("hashcode", this.hashcode).putString("name", this.name).generate();
    }

    /**
     * Every string starts empty, every array zero-length and both flags false.
     */
    public PicassoJS() {
        this.isPresent = true;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashcode = "";
        this.name = "";
    }

    public PicassoJS(boolean isPresent) {
        this.isPresent = isPresent;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashcode = "";
        this.name = "";
    }

    /**
     * Sets the same defaults as the other constructors; only isPresent is taken from the caller.
     */
    public PicassoJS(boolean isPresent, int _babelInitDepth) {
        this.isPresent = isPresent;
        this.groups = new String[0];
        this.isPicassoUrlExist = false;
        this.needloadjs = false;
        this.contentList = new String[0];
        this.picassoUrl = "";
        this.content = "";
        this.hashcode = "";
        this.name = "";
    }
}
