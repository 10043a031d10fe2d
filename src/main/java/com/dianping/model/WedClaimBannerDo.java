/*
 * Model of two banner flags plus the inherited isPresent, decoded from an Unarchiver stream,
 * parcelled in a tagged format and convertible to a DPObject. decode and CREATOR both dispatch on
 * the same hashes 1497, 2633 and 42169. writeToParcel writes each flag as a tag followed by 1 or 0
 * and closes with -1, which ends CREATOR's loop. Both flags start false in every constructor, so a
 * source that omits them leaves them false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedClaimBannerDo extends BasicModel {

    public static final DecodingFactory<WedClaimBannerDo> DECODER = new DecodingFactory<WedClaimBannerDo>() {
        public WedClaimBannerDo[] createArray(int size) {
            return new WedClaimBannerDo[size];
        }

        public WedClaimBannerDo createInstance(int type) {
            // Type 38068 gives a present banner; any other type gives one with isPresent false
            // instead of null.
            return type == 38068 ? new WedClaimBannerDo() : new WedClaimBannerDo(false);
        }
    };
    public static final Parcelable.Creator<WedClaimBannerDo> CREATOR = new Parcelable.Creator<WedClaimBannerDo>() {
        public WedClaimBannerDo[] newArray(int size) {
            return new WedClaimBannerDo[size];
        }

        public WedClaimBannerDo createFromParcel(Parcel source) {
            // Starts with isPresent true and both flags false; only tags present in the parcel
            // change them.
            WedClaimBannerDo obj = new WedClaimBannerDo();
            while (true) {
                int i = source.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 1497:
                        // Only 1 counts as true, mirroring the 1/0 written by writeToParcel.
                        obj.showClaimBanner = source.readInt() == 1;
                        break;
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 42169:
                        obj.showAdvert = source.readInt() == 1;
                        break;
                    // An unlisted tag is passed over without reading a value, so the tag sets on
                    // both sides must agree.
                    default:
                        break;
                }
            }

        }
    };

    /**
     * is show advert
     */
    @SerializedName("showAdvert")
    public boolean showAdvert;

    /**
     * is Show claim Banner
     */
    @SerializedName("showClaimBanner")
    public boolean showClaimBanner;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            // A hash of zero or below ends decoding, leaving unseen flags at their defaults.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 1497:
                    this.showClaimBanner = unarchiver.readBoolean();
                    break;
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 42169:
                    this.showAdvert = unarchiver.readBoolean();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag follows its tag, so this order need not match the cases in CREATOR; the final
        // -1 is required to end its loop.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(42169);
        parcel.writeInt(this.showAdvert ? 1 : 0);
        parcel.writeInt(1497);
        parcel.writeInt(this.showClaimBanner ? 1 : 0);
        parcel.writeInt(-1);
    }

    /**
     * A null or empty input returns null; otherwise positions are kept and null elements stay
     * null, so [b, null] gives [b.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(WedClaimBannerDo[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            int i = 0;
            for (int n = array.length; i < n; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }

        return dpObjects;
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalised, "IsPresent", "ShowAdvert" and "ShowClaimBanner", and
        // readers must use exactly these.
        return new DPObject("WedClaimBannerDo").edit().putBoolean("IsPresent", this.isPresent).putBoolean("ShowAdvert", this.showAdvert).putBoolean("ShowClaimBanner", this.showClaimBanner).generate();
    }

    public WedClaimBannerDo() {
        this.isPresent = true;
        this.showAdvert = false;
        this.showClaimBanner = false;
    }

    public WedClaimBannerDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.showAdvert = false;
        this.showClaimBanner = false;
    }

    /**
     * Sets the same defaults as the one-argument constructor: the given isPresent and both flags
     * false.
     */
    public WedClaimBannerDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.showAdvert = false;
        this.showClaimBanner = false;
    }
}
