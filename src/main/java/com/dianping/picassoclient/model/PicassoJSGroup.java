/*
 * Names a group of scripts: a group name, the list of script names in it, and the isPresent flag
 * inherited from BasicModel. It decodes from an archive stream by member tag and round-trips
 * through an Android Parcel as tag/value pairs ending in -1. It also converts to a DPObject.
 * PicassoCdnDo uses its DECODER, CREATOR and toDPObjectArray for the groups array. The
 * constructors set jsList to an empty array and groupName to an empty string, so a new group
 * starts with no null fields.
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

import java.util.Arrays;

public class PicassoJSGroup extends BasicModel {
    public static final DecodingFactory<PicassoJSGroup> DECODER = new DecodingFactory<PicassoJSGroup>() {
        public PicassoJSGroup[] createArray(int size) {
            return new PicassoJSGroup[size];
        }

        public PicassoJSGroup createInstance(int token) {
            // Token 60716 gives an instance with isPresent true. Any other token gives an instance
            // with isPresent false instead of null.
            return token == 60716 ? new PicassoJSGroup() : new PicassoJSGroup(false);
        }
    };
    public static final Parcelable.Creator<PicassoJSGroup> CREATOR = new Parcelable.Creator<PicassoJSGroup>() {
        public PicassoJSGroup createFromParcel(Parcel source) {
            // Starts from the empty defaults. A parcel written with a null jsList restores jsList
            // as null, because createStringArray returns null for the null marker.
            PicassoJSGroup object = new PicassoJSGroup();
            while (true) {
                int token = source.readInt();
                if (token == -1) {
                    return object;
                }
                switch (token) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 10802:
                        object.groupName = source.readString();
                        break;
                    case 57053:
                        object.jsList = source.createStringArray();
                        break;
                }
            }
        }

        public PicassoJSGroup[] newArray(int size) {
            return new PicassoJSGroup[size];
        }
    };

    @SerializedName("groupName")
    public String groupName;

    @SerializedName("jsList")
    public String[] jsList;


    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int token;
        // Unknown tags are skipped by skipAnyObject so later members stay aligned, and a zero or
        // negative tag ends the object.
        while ((token = unarchiver.readMemberHash16()) > 0) {
            switch (token) {
            case 2633:
                this.isPresent = unarchiver.readBoolean();
                break;
            case 10802:
                this.groupName = unarchiver.readString();
                break;
            case 57053:
                this.jsList = unarchiver.readStringArray();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    /**
     * Tag order here need not match the reader, which looks up each tag in its switch. The -1 is
     * what stops CREATOR.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(57053);
        out.writeStringArray(this.jsList);
        out.writeInt(10802);
        out.writeString(this.groupName);
        out.writeInt(-1);
    }

    /**
     * Null or empty input returns null. Otherwise positions are kept, e.g. [g, null] becomes
     * [g.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PicassoJSGroup[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjs = new DPObject[array.length];
        int i = 0;
        for (PicassoJSGroup obj : array) {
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
        return new DPObject("PicassoJSGroup").edit().putBoolean("isPresent",
                this.isPresent).putStringArray("jsList", this.jsList).putString("groupName", this.groupName).generate();
    }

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

    public PicassoJSGroup(boolean isPresent, int initDepth) {
        this.isPresent = isPresent;
        this.jsList = new String[0];
        this.groupName = "";
    }

    public String toString() {
        return "PicassoJSGroup{" +
                "groupName='" + groupName + '\'' +
                ", jsList=" + Arrays.toString(jsList) +
                '}';
    }
}
