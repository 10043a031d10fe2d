/*
 * Describes one script entry: its name, hash, inline content or content list, source list, a URL
 * with a flag for whether it exists, and a needloadjs flag. decode fills it from an archive
 * stream, and writeToParcel with the private Parcel constructor carries it between Android
 * components. toDPObject, toJson and toString render it for other consumers. Archive and parcel
 * forms share one set of numeric member tags. PicassoCdnDo reaches this class through DECODER,
 * CREATOR and toDPObjectArray when handling its js array.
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

public class PicassoJS implements Parcelable, Decoding {
    /**
     * createInstance builds an object only for token 33814 and returns null for any other token.
     */
    public static final DecodingFactory<PicassoJS> DECODER = new DecodingFactory<PicassoJS>() {
        public PicassoJS[] createArray(int size) {
            return new PicassoJS[size];
        }

        public PicassoJS createInstance(int token) {
            return token == 33814 ? new PicassoJS() : null;
        }
    };
    public static final Creator<PicassoJS> CREATOR = new Creator<PicassoJS>() {
        public PicassoJS createFromParcel(Parcel in) {
            return new PicassoJS(in);
        }

        public PicassoJS[] newArray(int size) {
            return new PicassoJS[size];
        }
    };

    @SerializedName("content")
    public String content;

    @SerializedName("contentList")
    public String[] contentList;

    @SerializedName("hashcode")
    public String hashcode;

    @SerializedName("isPicassoUrlExist")
    public boolean isPicassoUrlExist;

    @SerializedName("name")
    public String name;

    @SerializedName("needloadjs")
    public boolean needloadjs;

    @SerializedName("picassoUrl")
    public String picassoUrl;

    @SerializedName("sourceList")
    public String[] sourceList;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int token;
        // Each tag selects one member and its matching read call. Reading the wrong kind, such as
        // readString for a string-array tag, would throw the stream out of step, so a tag and its
        // read must change together. Unknown tags are skipped, and a zero or negative tag ends the
        // object.
        while ((token = unarchiver.readMemberHash16()) > 0) {
            switch (token) {
            case 3278:
                this.content = unarchiver.readString();
                break;
            case 16167:
                this.hashcode = unarchiver.readString();
                break;
            case 31416:
                this.name = unarchiver.readString();
                break;
            case 40061:
                this.contentList = unarchiver.readStringArray();
                break;
            case 43564:
                this.needloadjs = unarchiver.readBoolean();
                break;
            case 47844:
                this.sourceList = unarchiver.readStringArray();
                break;
            case 49662:
                this.picassoUrl = unarchiver.readString();
                break;
            case 51521:
                this.isPicassoUrlExist = unarchiver.readBoolean();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    /**
     * Every member is written as a tag plus its value, and booleans become 1 or 0. String arrays
     * go through writeStringArray, so the constructor must use createStringArray for tags 47844
     * and 40061. The closing -1 is the only stop signal the reader checks.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(47844);
        out.writeStringArray(this.sourceList);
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

    public int describeContents() {
        return 0;
    }

    public PicassoJS() {
    }

    /**
     * Reads tag/value pairs until -1. The int read for a boolean tag gives true only when it
     * equals 1.
     */
    private PicassoJS(Parcel in) {
        while (true) {
            int token = in.readInt();
            if (token == -1) {
                return;
            }
            switch (token) {
            case 3278:
                this.content = in.readString();
                break;
            case 16167:
                this.hashcode = in.readString();
                break;
            case 31416:
                this.name = in.readString();
                break;
            case 40061:
                this.contentList = in.createStringArray();
                break;
            case 43564:
                this.needloadjs = in.readInt() == 1;
                break;
            case 47844:
                this.sourceList = in.createStringArray();
                break;
            case 49662:
                this.picassoUrl = in.readString();
                break;
            case 51521:
                this.isPicassoUrlExist = in.readInt() == 1;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Null or empty input yields null rather than an empty array. Null elements stay null at their
     * index, e.g. [j, null] gives [j.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PicassoJS[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjs = new DPObject[array.length];
        int i = 0;
        for (PicassoJS obj : array) {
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
     * Each field is put under a key equal to its Java name, so the DPObject keys match the JSON
     * keys from toJson.
     */
    public DPObject toDPObject() {
        return new DPObject("PicassoJS").edit().putStringArray("sourceList",
                this.sourceList).putBoolean("isPicassoUrlExist", this.isPicassoUrlExist).putBoolean("needloadjs",
                this.needloadjs).putStringArray("contentList", this.contentList).putString("picassoUrl", this.picassoUrl).
                putString("content", this.content).putString("hashcode", this.hashcode).putString("name", this.name).generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toString() {
        return "PicassoJS{" +
                "name='" + name + '\'' +
                ", hashcode='" + hashcode + '\'' +
                ", content='" + content + '\'' +
                ", picassoUrl='" + picassoUrl + '\'' +
                ", contentList=" + Arrays.toString(contentList) +
                ", needloadjs=" + needloadjs +
                ", isPicassoUrlExist=" + isPicassoUrlExist +
                '}';
    }
}
