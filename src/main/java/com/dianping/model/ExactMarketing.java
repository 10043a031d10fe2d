/*
 * Carries a list of Scenes entries, filled either by decode from an Unarchiver stream or from an
 * Android Parcel that holds only the typed array, with no keys.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ExactMarketing implements Parcelable, Decoding {

    public static final DecodingFactory<ExactMarketing> DECODER = new DecodingFactory<ExactMarketing>() {
        public ExactMarketing[] createArray(int size) {
            return (new ExactMarketing[size]);
        }

        // Only token 17411 produces an instance; any other token yields null.
        public ExactMarketing createInstance(int token) {
            if (token == 17411) {
                return new ExactMarketing();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ExactMarketing> CREATOR = new Parcelable.Creator<ExactMarketing>() {
        public ExactMarketing[] newArray(int size) {
            return (new ExactMarketing[size]);
        }

        public ExactMarketing createFromParcel(Parcel source) {
            return new ExactMarketing(source);
        }
    };
    /**
     * 营销列表
     */
    public Scenes[] scenesList;

    /**
     * Loops until readMemberHash16 returns zero or less. It reads scenesList for its hash and
     * skips the value of any other hash so the stream stays aligned; if the hash never appears,
     * scenesList stays null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 7449: {
                    this.scenesList = decoder.readArray(Scenes.DECODER);
                    break;
                }
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The private Parcel constructor reads this back with createTypedArray, so the two must stay
     * matched. A null scenesList is written with length -1 and comes back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(scenesList, flags);
    }

    public ExactMarketing() {

    }

    private ExactMarketing(Parcel in) {
        scenesList = in.createTypedArray(Scenes.CREATOR);
    }
}
