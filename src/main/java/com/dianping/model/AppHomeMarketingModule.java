/*
 * Extends AppMarketingModule with a module name, a click label and a click link, and redeclares
 * moduleGroups, DECODER and CREATOR with its own versions. Its decode and Parcel pair replace the
 * superclass ones and never call them, so only the fields declared here are filled or copied. The
 * superclass moduleGroups stays null through decode and Parcel rebuilds.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AppHomeMarketingModule extends AppMarketingModule {
    public static final DecodingFactory<AppHomeMarketingModule> DECODER = new DecodingFactory<AppHomeMarketingModule>() {
        public AppHomeMarketingModule[] createArray(int length) {
            return new AppHomeMarketingModule[length];
        }

        public AppHomeMarketingModule createInstance(int hash16) {
            // Answers key 42896, which differs from the superclass key 23173, so
            // AppMarketingModule.DECODER never builds this subtype.
            if (hash16 == 42896) {
                return new AppHomeMarketingModule();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AppHomeMarketingModule> CREATOR = new Parcelable.Creator<AppHomeMarketingModule>() {
        public AppHomeMarketingModule createFromParcel(Parcel parcel) {
            return new AppHomeMarketingModule(parcel);
        }

        public AppHomeMarketingModule[] newArray(int size) {
            return new AppHomeMarketingModule[size];
        }
    };
    public String clickName;
    public String clickUrl;
    public String moduleName;
    // Hides the field of the same name in AppMarketingModule
    public AppMarketingModuleGroup[] moduleGroups;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 6598:
                    this.moduleName = unarchiver.readString();
                    break;
                case 32390:
                    // Key 32390 matches the superclass key, but the array lands in this class's
                    // own moduleGroups field.
                    this.moduleGroups = unarchiver.readArray(AppMarketingModuleGroup.DECODER);
                    break;
                case 42758:
                    this.clickUrl = unarchiver.readString();
                    break;
                case 53853:
                    this.clickName = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.moduleName);
        out.writeString(this.clickUrl);
        out.writeString(this.clickName);
        // The array goes last, after the three strings, and the private constructor reads it last
        // as well.
        out.writeTypedArray(this.moduleGroups, flags);
    }

    public int describeContents() {
        return 0;
    }

    public AppHomeMarketingModule() {
    }

    /**
     * The public superclass constructor runs implicitly first and sets nothing.
     */
    private AppHomeMarketingModule(Parcel in) {
        this.moduleName = in.readString();
        this.clickUrl = in.readString();
        this.clickName = in.readString();
        this.moduleGroups = in.createTypedArray(AppMarketingModuleGroup.CREATOR);
    }
}
