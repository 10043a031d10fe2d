/*
 * Describes one app version entry: version string, title, a forced flag stored as an int, url,
 * feature text and platform, plus the isPresent flag inherited from BasicModel. It can be filled
 * three ways. decode reads keyed Unarchiver members, CREATOR reads a tagged Parcel, and Gson maps
 * JSON through the SerializedName keys. The Parcel format writes each value after an int tag and
 * ends with 0xffffffff. Reading therefore does not depend on field order, but both sides must
 * agree on the tag numbers. toDPObject and toDPObjectArray convert instances back into DPObject
 * form.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class LoveLabVersionInfoDo extends BasicModel {

    /**
     * Starts from the default constructor, so fields whose tags are absent keep their empty-string
     * or zero defaults and isPresent stays true.
     */
    public static final Parcelable.Creator<LoveLabVersionInfoDo> CREATOR = new Parcelable.Creator<LoveLabVersionInfoDo>() {
        public LoveLabVersionInfoDo createFromParcel(Parcel source) {
            LoveLabVersionInfoDo object = new LoveLabVersionInfoDo();
            while (true) {
                int key = source.readInt();
                // 0xffffffff is -1 as an int, the marker that writeToParcel puts after the last
                // field.
                if (key == 0xffffffff) {
                    break;
                }
                // Each tag is followed by exactly one value of the type its case reads. The break
                // here leaves only the switch, and the loop then reads the next tag.
                switch(key) {
                case 2633: {
                    object.isPresent = source.readInt() == 1;
                    break;
                }
                case 1998: {
                    object.platform = source.readInt();
                    break;
                }
                case 2093: {
                    object.version = source.readString();
                    break;
                }
                case 6191: {
                    object.isForced = source.readInt();
                    break;
                }
                case 9420: {
                    object.title = source.readString();
                    break;
                }
                case 48980: {
                    object.feature = source.readString();
                    break;
                }
                case 50542: {
                    object.url = source.readString();
                    break;
                }
                }
            }
            return object;
        }

        public LoveLabVersionInfoDo[] newArray(int size) {
            return new LoveLabVersionInfoDo[size];
        }
    };

    public static final DecodingFactory<LoveLabVersionInfoDo> DECODER = new DecodingFactory<LoveLabVersionInfoDo>() {
        public LoveLabVersionInfoDo[] createArray(int size) {
            return new LoveLabVersionInfoDo[size];
        }

        // Type 29214 yields a normal instance. Any other type still yields an object, built with
        // isPresent false and empty defaults, instead of null.
        public LoveLabVersionInfoDo createInstance(int type) {
            switch (type) {
            case 29214:
                return new LoveLabVersionInfoDo();
            default:
                return new LoveLabVersionInfoDo(false);
            }
        }
    };

    @SerializedName("version")
    public String version;

    @SerializedName("title")
    public String title;

    @SerializedName("isForced")
    public int isForced;

    @SerializedName("url")
    public String url;

    @SerializedName("feature")
    public String feature;

    @SerializedName("platform")
    public int platform;

    /**
     * Reads member keys until one is zero or negative, and skips the value of any unknown key. The
     * keys are the Parcel tags written in hex. For example, 0x7ce is 1998 for platform and 0xa49
     * is 2633 for isPresent.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key= decoder.readMemberHash16();

            if (key <= 0)
                break;

            switch( key ){
                case 0x7ce:
                    platform= decoder.readInt();
                    break;
                case 0x82d:
                    version= decoder.readString();
                    break;
                case 0xa49:
                    // isPresent is not declared in this class, so it comes from BasicModel.
                    isPresent= decoder.readBoolean();
                    break;
                case 0x182f:
                    isForced= decoder.readInt();
                    break;
                case 0x24cc:
                    title= decoder.readString();
                    break;
                case 0xbf54:
                    feature= decoder.readString();
                    break;
                case 0xc56e:
                    url= decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Each value is preceded by its tag, the same number CREATOR switches on. isPresent is stored
     * as 1 or 0 and read back as true only for 1.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(2093);
        dest.writeString(version);
        dest.writeInt(9420);
        dest.writeString(title);
        dest.writeInt(6191);
        dest.writeInt(isForced);
        dest.writeInt(50542);
        dest.writeString(url);
        dest.writeInt(48980);
        dest.writeString(feature);
        dest.writeInt(1998);
        dest.writeInt(platform);
        dest.writeInt(0xffffffff);//end of the model
    }

    /**
     * A null or empty input returns null, not an empty array. Null elements stay null at the same
     * index, so [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(LoveLabVersionInfoDo[] array) {
        DPObject[] objects= null;

        if( null != array && array.length > 0 ){
            objects= new DPObject[array.length];
            for( int i= 0, size= array.length; i < size; i++ ){
                if( null != array[i] )
                    objects[i]= array[i].toDPObject();
                else
                    objects[i]= null;
            }
        }
        return  objects;
    }

    /**
     * The DPObject type name is "LoveLabVersionInfoDo", and the field keys are used exactly as
     * written here, with "IsPresent" capitalised and the other keys lowercase.
     */
    public DPObject toDPObject() {
        return new DPObject("LoveLabVersionInfoDo")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putString("version", version)
                .putString("title", title)
                .putInt("isForced", isForced)
                .putString("url", url)
                .putString("feature", feature)
                .putInt("platform", platform)
                .generate();
    }


    /**
     * Strings default to "" and ints to 0, so a freshly created or partly decoded object has no
     * null string fields.
     */
    public LoveLabVersionInfoDo() {
        this.isPresent = true;
        this.version = "";
        this.title = "";
        this.isForced = 0;
        this.url = "";
        this.feature = "";
        this.platform = 0;
    }

    /**
     * Gives the same defaults as the no-argument constructor, except that the caller chooses
     * isPresent.
     */
    public LoveLabVersionInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.version = "";
        this.title = "";
        this.isForced = 0;
        this.url = "";
        this.feature = "";
        this.platform = 0;
    }

    public LoveLabVersionInfoDo(boolean isPresent, int superGenerationDepth) {
        superGenerationDepth = superGenerationDepth + 1;
        this.isPresent = isPresent;
        this.version = "";
        this.title = "";
        this.isForced = 0;
        this.url = "";
        this.feature = "";
        this.platform = 0;
    }
}
