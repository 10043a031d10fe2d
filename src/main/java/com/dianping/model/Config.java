/*
 * Holds a boolean status and a config string, filled either by decode from an archive stream or
 * from a Parcel. The Parcel form is positional: writeToParcel writes status as an int and then
 * config, and the private constructor reads them back in that same order, so the two must change
 * together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class Config implements Parcelable, Decoding {

    public static final DecodingFactory<Config> DECODER = new DecodingFactory<Config>() {

        public Config[] createArray(int size) {
            return new Config[size];
        }

        public Config createInstance(int type) {
            // Only type 6086 produces an instance; every other type gives null.
            switch (type) {
                case 6086:
                    return new Config();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<Config> CREATOR = new Creator<Config>() {
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    public boolean status;

    public String config;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            // Members may arrive in any order, each picked by its hash. Unknown hashes are
            // skipped, and a hash of zero or below ends the loop.
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 10272:
                    status = u.readBoolean();
                    break;
                case 6086:
                    config = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // status is written as 1 or 0, and the private constructor treats only 1 as true.
        out.writeInt(status ? 1 : 0);
        out.writeString(config);
    }

    /**
     * Leaves status false and config null until decode or a caller sets them.
     */
    public Config() {

    }

    private Config(Parcel in) {
        status = (in.readInt() == 1);
        config = in.readString();
    }
}
