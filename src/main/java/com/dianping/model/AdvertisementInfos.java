/*
 * Wraps an array of AdvertisementInfo, so a list of ads can be decoded from an Unarchiver stream,
 * sent through an Android Parcel or serialized as one object. Each element is handled by
 * AdvertisementInfo.DECODER or AdvertisementInfo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

import java.io.Serializable;

public class AdvertisementInfos implements Parcelable, Decoding, Serializable {
    public static final Parcelable.Creator<AdvertisementInfos> CREATOR = new Parcelable.Creator<AdvertisementInfos>() {
        public AdvertisementInfos createFromParcel(Parcel parcel) {
            return new AdvertisementInfos(parcel);
        }

        public AdvertisementInfos[] newArray(int size) {
            return new AdvertisementInfos[size];
        }
    };
    public static final DecodingFactory<AdvertisementInfos> DECODER = new DecodingFactory<AdvertisementInfos>() {
        public AdvertisementInfos[] createArray(int length) {
            return new AdvertisementInfos[length];
        }

        public AdvertisementInfos createInstance(int hash16) {
            if (hash16 == 11097) {
                return new AdvertisementInfos();
            }
            return null;
        }
    };
    public AdvertisementInfo[] advertisements;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 60557:
                    // Only key 60557 is read. It fills the whole array in one call, and every
                    // other member is skipped.
                    this.advertisements = unarchiver.readArray(AdvertisementInfo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null array comes back null and an empty array comes back empty. Each element's
        // writeToParcel receives flags unchanged.
        out.writeTypedArray(this.advertisements, flags);
    }

    public int describeContents() {
        return 0;
    }

    public AdvertisementInfos() {
    }

    private AdvertisementInfos(Parcel in) {
        // Elements are rebuilt with AdvertisementInfo.CREATOR, so each one has isPicAvailable at
        // its default of true.
        this.advertisements = in.createTypedArray(AdvertisementInfo.CREATOR);
    }
}
