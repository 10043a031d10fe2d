/*
 * Holds an array of City values and fills it in one of two ways: from an Android Parcel through
 * CREATOR, with writeToParcel as the matching writer, or from an archive stream through DECODER
 * followed by decode.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CityList implements Parcelable, Decoding {
    public static final Parcelable.Creator<CityList> CREATOR = new Parcelable.Creator<CityList>() {
        @Override
        public CityList createFromParcel(Parcel in) {
            return new CityList(in);
        }

        @Override
        public CityList[] newArray(int size) {
            return new CityList[size];
        }
    };
    public static final DecodingFactory<CityList> DECODER = new DecodingFactory<CityList>() {
        @Override
        public CityList[] createArray(int size) {
            return new CityList[size];
        }

        @Override
        public CityList createInstance(int hash) {
            // Any hash other than 56277 yields null rather than an instance.
            if (hash != 56277)
                return null;
            return new CityList();
        }
    };

    public City[] list;

    private CityList(Parcel in) {
        // Must mirror writeToParcel, which writes the same typed array; a null list comes back as
        // null.
        this.list = in.createTypedArray(City.CREATOR);
    }

    public CityList() {
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until a zero or negative one ends the object. Only hash 9370 sets
        // list; every other member is skipped, so list stays null when that member is absent.
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                break;
            }
            switch (hash) {
            case 9370:
                this.list = unarchiver.readArray(City.DECODER);
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(this.list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
