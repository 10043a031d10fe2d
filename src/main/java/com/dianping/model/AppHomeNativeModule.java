/*
 * Holds a list of module strings read from a keyed stream or copied through a Parcel. Only one
 * member key is known, and every other key is skipped.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AppHomeNativeModule implements Parcelable, Decoding {
    public static final DecodingFactory<AppHomeNativeModule> DECODER = new DecodingFactory<AppHomeNativeModule>() {
        public AppHomeNativeModule[] createArray(int length) {
            return new AppHomeNativeModule[length];
        }

        public AppHomeNativeModule createInstance(int hash16) {
            if (hash16 == 61729) {
                return new AppHomeNativeModule();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AppHomeNativeModule> CREATOR = new Parcelable.Creator<AppHomeNativeModule>() {
        public AppHomeNativeModule createFromParcel(Parcel parcel) {
            return new AppHomeNativeModule(parcel);
        }

        public AppHomeNativeModule[] newArray(int size) {
            return new AppHomeNativeModule[size];
        }
    };
    public String[] modules;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            // A key of zero or less ends the object. If key 4870 never comes, modules stays null.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 4870:
                    this.modules = unarchiver.readStringArray();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null array is written as a marker that createStringArray returns as null, and an empty
        // array comes back empty.
        out.writeStringArray(this.modules);
    }

    public int describeContents() {
        return 0;
    }

    public AppHomeNativeModule() {
    }

    private AppHomeNativeModule(Parcel in) {
        // Matches the single write in writeToParcel.
        this.modules = in.createStringArray();
    }
}
