/*
 * Holds a payload of script groups, a delete list of name/version pairs, script entries and a
 * delete-list key, and moves it between three forms. decode fills the fields from an archive
 * stream by member tag. writeToParcel and the private Parcel constructor carry it across Android
 * parcels. toDPObject rebuilds it as a DPObject through the toDPObjectArray methods of PicassoJS,
 * PicassoPair and PicassoJSGroup. The archive and parcel paths use the same four numeric tags, so
 * a tag changed in one reader or writer must change in all of them.
 */
package com.dianping.picassoclient.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class PicassoCdnDo implements Parcelable, Decoding {
    /**
     * Archive decoding factory. createInstance builds an object only for token 35970 and returns
     * null for any other token, so a mismatched type yields no instance rather than an empty one.
     */
    public static final DecodingFactory<PicassoCdnDo> DECODER = new DecodingFactory<PicassoCdnDo>() {
        public PicassoCdnDo[] createArray(int size) {
            return new PicassoCdnDo[size];
        }

        public PicassoCdnDo createInstance(int token) {
            return token == 35970 ? new PicassoCdnDo() : null;
        }
    };
    public static final Creator<PicassoCdnDo> CREATOR = new Creator<PicassoCdnDo>() {
        public PicassoCdnDo createFromParcel(Parcel in) {
            return new PicassoCdnDo(in);
        }

        public PicassoCdnDo[] newArray(int size) {
            return new PicassoCdnDo[size];
        }
    };
    @SerializedName("groups")
    public PicassoJSGroup[] groups;

    @SerializedName("deletelist")
    public PicassoPair[] deletelist;

    @SerializedName("js")
    public PicassoJS[] js;

    @SerializedName("delListKey")
    public String delListKey;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int token;
        // Reads member tags until one is zero or negative, which ends the object. Each known tag
        // is followed by its value. Unknown tags are passed to skipAnyObject so the stream stays
        // aligned for the next member.
        while ((token = unarchiver.readMemberHash16()) > 0) {
            switch (token) {
            case 497:
                this.deletelist = unarchiver.readArray(PicassoPair.DECODER);
                break;
            case 3401:
                this.js = unarchiver.readArray(PicassoJS.DECODER);
                break;
            case 28649:
                this.groups = unarchiver.readArray(PicassoJSGroup.DECODER);
                break;
            case 59113:
                this.delListKey = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    /**
     * Each field goes out as a tag followed by its value, and -1 closes the record. The order
     * differs from the reader's switch, which works because the Parcel constructor dispatches on
     * each tag, not on position. A null array written by writeTypedArray comes back from
     * createTypedArray as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(59113);
        out.writeString(this.delListKey);
        out.writeInt(3401);
        out.writeTypedArray(this.js, flags);
        out.writeInt(497);
        out.writeTypedArray(this.deletelist, flags);
        out.writeInt(28649);
        out.writeTypedArray(this.groups, flags);
        out.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public PicassoCdnDo() {
    }

    private PicassoCdnDo(Parcel in) {
        // Loops until the -1 marker written by writeToParcel; fields whose tags never appear stay
        // null.
        while (true) {
            int token = in.readInt();
            if (token == -1) {
                return;
            }
            switch (token) {
            case 497:
                this.deletelist = in.createTypedArray(PicassoPair.CREATOR);
                break;
            case 3401:
                this.js = in.createTypedArray(PicassoJS.CREATOR);
                break;
            case 28649:
                this.groups = in.createTypedArray(PicassoJSGroup.CREATOR);
                break;
            case 59113:
                this.delListKey = in.readString();
                break;
            default:
                break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(PicassoCdnDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjs = new DPObject[array.length];
        int i = 0;
        for (PicassoCdnDo obj : array) {
            if (obj != null) {
                dpobjs[i] = obj.toDPObject();
            } else {
                dpobjs[i] = null;
            }
            i++;
        }
        return dpobjs;
    }

    /**
     * Each nested array passes through its element type's toDPObjectArray, so a null or empty
     * array is stored as null.
     */
    public DPObject toDPObject() {
        return new DPObject("PicassoCdnDo").edit().putString("delListKey", this.delListKey)
                .putArray("js", PicassoJS.toDPObjectArray(this.js))
                .putArray("deletelist", PicassoPair.toDPObjectArray(this.deletelist))
                .putArray("groups", PicassoJSGroup.toDPObjectArray(this.groups)).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toString() {
        return "PicassoCdnDo{groups=" + Arrays.toString(this.groups) +
                ", deletelist=" + Arrays.toString(this.deletelist) +
                ", js=" + Arrays.toString(this.js) +
                '}';
    }
}
