/*
 * Models a splash-screen entry: display seconds, an image link, a click link, the ints canShowTime
 * and version, and the inherited isPresent flag. It converts that entry between an archive stream,
 * a Parcel and a DPObject. Its Parcel form is keyed, not positional: writeToParcel emits key/value
 * pairs ending with -1, and CREATOR reads pairs until that -1, so the write order of the pairs
 * does not matter. decode fills the same fields from archive member keys, and toDPObject copies
 * them into a named DPObject.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 闪屏页广告模型
 *
 */
@SuppressWarnings("unused")
public class SplashScreenDo extends BasicModel {

    /**
     * show seconds
     */
    @SerializedName("showSeconds")
    public int showSeconds;

    /**
     * pic url
     */
    @SerializedName("picUrl")
    public String picUrl;

    /**
     * click desturl
     */
    @SerializedName("clickUrl")
    public String clickUrl;

    /**
     * can show time
     */
    @SerializedName("canShowTime")
    public int canShowTime;

    /**
     * version
     */
    @SerializedName("version")
    public int version;

    public static final DecodingFactory<SplashScreenDo> DECODER = new DecodingFactory<SplashScreenDo>() {
        public SplashScreenDo[] createArray(int size) {
            return new SplashScreenDo[size];
        }

        public SplashScreenDo createInstance(int index) {
            // Key 0x404f gives a normal instance with isPresent true. Any other key still returns
            // an object, built with isPresent false, rather than null.
            return index == 0x404f ? new SplashScreenDo() : new SplashScreenDo(false);
        }
    };

    public static final Parcelable.Creator<SplashScreenDo> CREATOR = new Parcelable.Creator<SplashScreenDo>() {
        public SplashScreenDo createFromParcel(Parcel in) {
            // Starts from the default constructor, so fields whose keys are absent keep its
            // defaults: zeros, empty strings and isPresent true.
            SplashScreenDo model = new SplashScreenDo();
            while (true) {
                int index = in.readInt();
                // -1 is the terminator that writeToParcel appends; reaching it returns the model
                // built so far.
                if (index == -1) {
                    return model;
                }
                switch (index) {

                    case 0x275b: /* showSeconds */
                        model.showSeconds = in.readInt();
                        break;

                    case 0x2ddc: /* picUrl */
                        model.picUrl = in.readString();
                        break;

                    case 0xa706: /* clickUrl */
                        model.clickUrl = in.readString();
                        break;

                    case 0xbb84: /* canShowTime */
                        model.canShowTime = in.readInt();
                        break;

                    case 0xcc95: /* version */
                        model.version = in.readInt();
                        break;
                    case 0x0a49:
                        // isPresent crosses the Parcel as an int, and only 1 reads back as true.
                        model.isPresent = in.readInt() == 1;
                        break;
                }
            }
        }

        public SplashScreenDo[] newArray(int size) {
            return new SplashScreenDo[size];
        }

    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Non-positive keys end decoding; unknown keys are skipped via skipAnyObject.
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            }
            switch (index) {

                case 0x275b: /* showSeconds */
                    this.showSeconds = decoder.readInt();
                    break;

                case 0x2ddc: /* picUrl */
                    this.picUrl = decoder.readString();
                    break;

                case 0xa706: /* clickUrl */
                    this.clickUrl = decoder.readString();
                    break;

                case 0xbb84: /* canShowTime */
                    this.canShowTime = decoder.readInt();
                    break;

                case 0xcc95: /* version */
                    this.version = decoder.readInt();
                    break;
                case 0x0a49:
                    // Unlike the Parcel path, the archive stores this flag as a boolean.
                    this.isPresent = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // Each value is preceded by its int key so that CREATOR can dispatch on it; the keys
        // written here must match the cases in createFromParcel.
        out.writeInt(0x0a49);
        out.writeInt(this.isPresent ? 1 : 0);

        out.writeInt(0xcc95);
        out.writeInt(this.version);

        out.writeInt(0xbb84);
        out.writeInt(this.canShowTime);

        out.writeInt(0x275b);
        out.writeInt(this.showSeconds);

        out.writeInt(0xa706);
        out.writeString(this.clickUrl);

        out.writeInt(0x2ddc);
        out.writeString(this.picUrl);

        // Terminator that ends the read loop in createFromParcel; without it the reader would keep
        // taking ints past this object.
        out.writeInt(-1);
    }

    /**
     * <pre>
     * 将模型转化成DPObject
     *
     * @param models 模型数组
     * @return DPObject 数组，如果入参为null或数组长度<=0则返回null
     * </pre>
     */
    public static DPObject[] toDPObjectArray(SplashScreenDo[] models) {
        // The result stays null when models is null or empty. For example, [a, null] gives a
        // two-slot array holding a.toDPObject() and null, so positions line up with the input.
        DPObject[] dos = null;
        if (models != null && models.length > 0) {
            dos = new DPObject[models.length];
            for (int i = 0, len = models.length; i < len; i++) {
                if (models[i] != null) {
                    dos[i] = models[i].toDPObject();
                } else {
                    dos[i] = null;
                }
            }
        }
        return dos;
    }

    public DPObject toDPObject() {
        // Builds a DPObject named SplashScreenDo through edit() and generate(), with a capitalised
        // key for each field, IsPresent included.
        return new DPObject("SplashScreenDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putInt("Version", this.version)
                .putInt("CanShowTime", this.canShowTime)
                .putInt("ShowSeconds", this.showSeconds)
                .putString("ClickUrl", this.clickUrl)
                .putString("PicUrl", this.picUrl)
                .generate();
    }

    /**
     * Defaults: isPresent true, every int 0, and both URLs empty strings rather than null.
     */
    public SplashScreenDo() {
        this.isPresent = true;
        this.version = 0x0;
        this.canShowTime = 0x0;
        this.showSeconds = 0x0;
        this.clickUrl = "";
        this.picUrl = "";

    }

    /**
     * Same defaults as the no-argument constructor, except that the caller chooses isPresent;
     * DECODER uses this with false for unmatched keys.
     */
    public SplashScreenDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.version = 0x0;
        this.canShowTime = 0x0;
        this.showSeconds = 0x0;
        this.clickUrl = "";
        this.picUrl = "";

    }

    /**
     * Produces the same state as SplashScreenDo(isPresent).
     */
    public SplashScreenDo(boolean isPresent, int _babelInitDepth) {
        int nextInitDepth = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.version = 0x0;
        this.canShowTime = 0x0;
        this.showSeconds = 0x0;
        this.clickUrl = "";
        this.picUrl = "";

    }
}
