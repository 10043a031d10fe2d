/*
 * Groups a MerchantIndexBannerInfo banner, an int type and an array of ModuleInfo entries. decode
 * hands the nested values to MerchantIndexBannerInfo.DECODER and ModuleInfo.DECODER, while the
 * Parcel path uses writeParcelable for the banner and a typed array for the modules. The private
 * constructor reads the three values in the order writeToParcel writes them. DECODER builds an
 * instance only for type code 0xb44f.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HighFrequencyModuleInfo implements Parcelable, Decoding {
    public MerchantIndexBannerInfo merchantIndexBanner;
    public int type;
    public ModuleInfo[] highFrequencyModules;
    public static final DecodingFactory<HighFrequencyModuleInfo> DECODER = new DecodingFactory<HighFrequencyModuleInfo>() {
        public HighFrequencyModuleInfo[] createArray(int size) {
            return new HighFrequencyModuleInfo[size];
        }

        public HighFrequencyModuleInfo createInstance(int type) {
            switch (type) {
                case 0x0000b44f:
                    return new HighFrequencyModuleInfo();
            }
            return null;
        }
    };

    public static final Creator<HighFrequencyModuleInfo> CREATOR = new Creator<HighFrequencyModuleInfo>() {
        public HighFrequencyModuleInfo createFromParcel(Parcel source) {
            return new HighFrequencyModuleInfo(source);
        }

        public HighFrequencyModuleInfo[] newArray(int size) {
            return new HighFrequencyModuleInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        while ((flag = decoder.readMemberHash16()) > 0) {
            // A hash of 0 or below ends the object; other unlisted hashes are skipped. The nested
            // object and the array are each decoded by the factory of their own class.
            switch (flag) {
                case 0x000052d7:
                    this.merchantIndexBanner = decoder.readObject(MerchantIndexBannerInfo.DECODER);
                    break;
                case 0x00000372:
                    this.type = decoder.readInt();
                    break;
                case 0x00004424:
                    this.highFrequencyModules = decoder.readArray(ModuleInfo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HighFrequencyModuleInfo() {}

    private HighFrequencyModuleInfo(Parcel in) {
        // writeParcelable records the object's class before its data, so the reader needs a class
        // loader that can resolve it; the one passed here is built around MerchantIndexBannerInfo.
        this.merchantIndexBanner = in.readParcelable(new SingleClassLoader(MerchantIndexBannerInfo.class));
        this.type = in.readInt();
        // createTypedArray pairs with writeTypedArray: a null array is written as length -1 and
        // reads back as null, and each element is rebuilt through ModuleInfo.CREATOR.
        this.highFrequencyModules = in.createTypedArray(ModuleInfo.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, because the constructor reads the banner before the int type and the
        // module array.
        dest.writeParcelable(this.merchantIndexBanner, flags);
        dest.writeInt(this.type);
        dest.writeTypedArray(this.highFrequencyModules, flags);
    }
}
