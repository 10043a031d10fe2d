/*
 * Holds a tab's title and url. An instance is decoded from a hash-keyed archive stream through
 * DECODER and decode, or passed between Android components as a Parcel through CREATOR.
 * VerifiedTabListDo builds arrays of it through both factories, so the type code check in
 * createInstance and the parcel field order here also affect that list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VerifiedTabDo implements Parcelable, Decoding {
    public static final DecodingFactory<VerifiedTabDo> DECODER = new DecodingFactory<VerifiedTabDo>() {
        public com.dianping.model.VerifiedTabDo[] createArray(int size) {
            return new com.dianping.model.VerifiedTabDo[size];
        }

        public com.dianping.model.VerifiedTabDo createInstance(int type) {
            // Any other type code returns null instead of a new object.
            return type == 45312 ? new VerifiedTabDo() : null;
        }
    };
    public static final Creator<VerifiedTabDo> CREATOR = new Creator<VerifiedTabDo>() {
        public com.dianping.model.VerifiedTabDo createFromParcel(Parcel source) {
            return new VerifiedTabDo(source);
        }

        public com.dianping.model.VerifiedTabDo[] newArray(int size) {
            return new com.dianping.model.VerifiedTabDo[size];
        }
    };
    public String title;
    public String url;

    // Reads members by hash until the end marker; unknown members are skipped.
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // A member missing from the stream leaves title or url unchanged, which is null on a new
        // instance.
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 19790:
                    this.url = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * url is written before title, and the private constructor reads them in that same order.
     * Changing only one side would swap the two strings.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.url);
        out.writeString(this.title);
    }

    public VerifiedTabDo() {
    }

    private VerifiedTabDo(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
    }
}
