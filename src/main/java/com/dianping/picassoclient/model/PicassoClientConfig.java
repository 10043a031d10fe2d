/*
 * Carries four client settings: the isPresent flag inherited from BasicModel, degradeswitch,
 * interval and bundle. It converts them between an archive stream, an Android Parcel and a
 * DPObject. decode and CREATOR both dispatch on the same numeric tags that writeToParcel emits.
 * The constructors supply the defaults (interval 5, bundle 10, degradeswitch false) for any member
 * the input leaves out.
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

public class PicassoClientConfig extends BasicModel {
    public static final DecodingFactory<PicassoClientConfig> DECODER = new DecodingFactory<PicassoClientConfig>() {
        public PicassoClientConfig[] createArray(int size) {
            return new PicassoClientConfig[size];
        }

        public PicassoClientConfig createInstance(int token) {
            // Token 44888 yields a default instance with isPresent true. Any other token still
            // yields an instance, built with isPresent false.
            return token == 44888 ? new PicassoClientConfig() : new PicassoClientConfig(false);
        }
    };
    public static final Parcelable.Creator<PicassoClientConfig> CREATOR = new Parcelable.Creator<PicassoClientConfig>() {
        public PicassoClientConfig createFromParcel(Parcel source) {
            PicassoClientConfig object = new PicassoClientConfig();
            // Starts from the no-arg constructor's defaults and overwrites only the members whose
            // tags appear before the -1 marker. Booleans were written as 1 or 0, so any other
            // value reads as false.
            while (true) {
                int token = source.readInt();
                if (token == -1) {
                    return object;
                }
                switch (token) {
                    case 2633:
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 37403:
                        object.degradeswitch = source.readInt() == 1;
                        break;
                    case 40285:
                        object.bundle = source.readInt();
                        break;
                    case 50490:
                        object.interval = source.readInt();
                        break;
                }
            }
        }

        public PicassoClientConfig[] newArray(int size) {
            return new PicassoClientConfig[size];
        }
    };

    @SerializedName("bundle")
    public int bundle;

    @SerializedName("degradeswitch")
    public boolean degradeswitch;

    @SerializedName("interval")
    public int interval;


    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int token;
        // Stops at a zero or negative tag, and unknown tags are skipped so later members stay
        // aligned. A member absent from the stream keeps its constructor default; for example,
        // interval stays 5.
        while ((token = unarchiver.readMemberHash16()) > 0) {
            switch (token) {
            case 2633:
                this.isPresent = unarchiver.readBoolean();
                break;
            case 37403:
                this.degradeswitch = unarchiver.readBoolean();
                break;
            case 40285:
                this.bundle = unarchiver.readInt();
                break;
            case 50490:
                this.interval = unarchiver.readInt();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    /**
     * Booleans go out as 1 or 0 ints, each value follows its tag, and -1 ends the record that
     * CREATOR reads back.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(37403);
        out.writeInt(this.degradeswitch ? 1 : 0);
        out.writeInt(50490);
        out.writeInt(this.interval);
        out.writeInt(40285);
        out.writeInt(this.bundle);
        out.writeInt(-1);
    }

    /**
     * Returns null for a null or empty input. Otherwise the result has the same length and keeps
     * null entries at their index, e.g. [a, null] gives [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(PicassoClientConfig[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpobjs = new DPObject[array.length];
        int i = 0;
        for (PicassoClientConfig obj : array) {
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
     * The DPObject is named PicassoClientConfigImpl, and each key equals its field name.
     */
    public DPObject toDPObject() {
        return new DPObject("PicassoClientConfigImpl").edit().putBoolean("isPresent", this.isPresent).putBoolean("degradeswitch",
                this.degradeswitch).putInt("interval", this.interval).putInt("bundle", this.bundle).generate();
    }

    public PicassoClientConfig() {
        this.isPresent = true;
        this.degradeswitch = false;
        this.interval = 5;
        this.bundle = 10;
    }

    public PicassoClientConfig(boolean isPresent) {
        this.isPresent = isPresent;
        this.degradeswitch = false;
        this.interval = 5;
        this.bundle = 10;
    }

    public PicassoClientConfig(boolean isPresent, int initDepth) {
        this.isPresent = isPresent;
        this.degradeswitch = false;
        this.interval = 5;
        this.bundle = 10;
    }
}
