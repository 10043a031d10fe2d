/*
 * Wraps an array of AppMarketingModuleGroup that is decoded from a keyed stream or copied through
 * a Parcel, and serves as the base of AppHomeMarketingModule. The subclass redeclares
 * moduleGroups, so this field is filled only by this class's own decode and Parcel constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AppMarketingModule implements Parcelable, Decoding {
    public static final DecodingFactory<AppMarketingModule> DECODER = new DecodingFactory<AppMarketingModule>() {
        public AppMarketingModule[] createArray(int length) {
            return new AppMarketingModule[length];
        }

        public AppMarketingModule createInstance(int hash16) {
            if (hash16 == 23173) {
                return new AppMarketingModule();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AppMarketingModule> CREATOR = new Parcelable.Creator<AppMarketingModule>() {
        public AppMarketingModule createFromParcel(Parcel parcel) {
            return new AppMarketingModule(parcel);
        }

        public AppMarketingModule[] newArray(int size) {
            return new AppMarketingModule[size];
        }
    };
    public AppMarketingModuleGroup[] moduleGroups;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 32390:
                    // Elements go through AppMarketingModuleGroup.DECODER, and a repeated key
                    // keeps the last array read.
                    this.moduleGroups = unarchiver.readArray(AppMarketingModuleGroup.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null array comes back null, and flags are forwarded to each group.
        out.writeTypedArray(this.moduleGroups, flags);
    }

    public int describeContents() {
        return 0;
    }

    public AppMarketingModule() {
    }

    private AppMarketingModule(Parcel in) {
        // Must read exactly what writeToParcel wrote: one typed array.
        this.moduleGroups = in.createTypedArray(AppMarketingModuleGroup.CREATOR);
    }
}
