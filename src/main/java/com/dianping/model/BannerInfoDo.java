/*
 * Carries a banner's image link and click link plus the inherited isPresent flag, with three
 * conversions: decode from an Unarchiver, a tagged Parcel format, and toDPObject. Unlike the
 * positional parcels of the other models, writeToParcel writes each field as a key int followed by
 * its value and ends with -1. CREATOR reads pairs until it reaches that -1. All constructors start
 * both strings as empty strings rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class BannerInfoDo extends BasicModel {
    public static final DecodingFactory<BannerInfoDo> DECODER = new DecodingFactory<BannerInfoDo>() {

        @Override
        public BannerInfoDo[] createArray(int size) {
            return new BannerInfoDo[size];
        }

        @Override
        public BannerInfoDo createInstance(int type) {
            // Type 35026 gives a default instance with isPresent true. Any other type still
            // returns an object, built with isPresent false, so this factory never returns null.
            if (type == 35026)
                return new BannerInfoDo();
            else
                return new BannerInfoDo(false);
        }
    };

    public static final Parcelable.Creator<BannerInfoDo> CREATOR = new Parcelable.Creator<BannerInfoDo>()
    {
        public BannerInfoDo createFromParcel(Parcel source)
        {
            BannerInfoDo obj = new BannerInfoDo();

            // Fields are tagged by their hash; -1 marks the end
            int code;
            // Each pass reads one key and then the value its case expects; the loop stops at the
            // -1 that writeToParcel writes last. A field whose key does not appear keeps the
            // default-constructor value: isPresent true and empty strings.
            while ((code = source.readInt()) != -1) {
                switch (code) {
                    case 2633:
                        // The flag is stored as 1 or 0; only 1 reads as true.
                        obj.isPresent = source.readInt() == 1 ? true : false;
                        break;
                    case 3264:
                        obj.clickUrl = source.readString();
                        break;
                    case 44759:
                        obj.imageUrl = source.readString();
                        break;
                }
            }
            return obj;
        }

        public BannerInfoDo[] newArray(int size)
        {
            return new BannerInfoDo[size];
        }

    };

    /**
     * 点击之后的链接
     */
    @SerializedName("clickUrl")
    public String clickUrl;

    /**
     * Banner 图片的url
     */
    @SerializedName("imageUrl")
    public String imageUrl;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Uses the same key-driven pattern as the parcel reader, but here a zero or negative
            // key ends the loop, and unknown keys are skipped through skipAnyObject to keep the
            // stream aligned.
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 2633:
                    this.isPresent = decoder.readBoolean();
                    break;
                case 3264:
                    this.clickUrl = decoder.readString();
                    break;
                case 44759:
                    this.imageUrl = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // These key ints match the cases in CREATOR, so changing one requires changing the other.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(3264);
        out.writeString(this.clickUrl);

        out.writeInt(44759);
        out.writeString(this.imageUrl);

        // This terminator stops the CREATOR loop. Without it, the reader would keep consuming ints
        // past this object.
        out.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(BannerInfoDo[] array) {
        // Null or empty input gives null, not an empty array. A null element stays null at the
        // same index, so [a, null] becomes [a.toDPObject(), null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] results = new DPObject[array.length];
        for (int i = 0, size = array.length; i < size; i++) {
            results[i] = array[i] != null ? array[i].toDPObject() : null;
        }
        return results;
    }

    public DPObject toDPObject() {
        // Builds a DPObject named BannerInfoDo through an editor. The flag goes under "IsPresent"
        // with a capital I, while the two strings use their field names as keys.
        return new DPObject("BannerInfoDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString("clickUrl", clickUrl)
                .putString("imageUrl", imageUrl)
                .generate();
    }

    public BannerInfoDo() {
        this.isPresent = true;
        this.clickUrl = "";
        this.imageUrl = "";
    }

    /**
     * Takes the flag from the argument; both strings start empty.
     */
    public BannerInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.clickUrl = "";
        this.imageUrl = "";
    }

    public BannerInfoDo(boolean isPresent, int _babelInitDepth) {
        int nextDepth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.clickUrl = "";
        this.imageUrl = "";
    }
}
