/*
 * Wraps an array of VerifiedTabDo entries. decode fills it by passing VerifiedTabDo.DECODER to
 * Unarchiver.readArray. The Parcel path writes it as a typed array and rebuilds it with
 * VerifiedTabDo.CREATOR, so each element's own decode or Parcel code does the per-item work.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VerifiedTabListDo implements Parcelable, Decoding {
    public static final DecodingFactory<VerifiedTabListDo> DECODER = new DecodingFactory<VerifiedTabListDo>() {
        public com.dianping.model.VerifiedTabListDo[] createArray(int size) {
            return new com.dianping.model.VerifiedTabListDo[size];
        }

        public com.dianping.model.VerifiedTabListDo createInstance(int type) {
            return type == 46955 ? new VerifiedTabListDo() : null;
        }
    };
    public static final Creator<VerifiedTabListDo> CREATOR = new Creator<VerifiedTabListDo>() {
        public com.dianping.model.VerifiedTabListDo createFromParcel(Parcel source) {
            return new VerifiedTabListDo(source);
        }

        public com.dianping.model.VerifiedTabListDo[] newArray(int size) {
            return new com.dianping.model.VerifiedTabListDo[size];
        }
    };
    public VerifiedTabDo[] list;

    // Reads members by hash until the end marker; unknown members are skipped.
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 9370:
                    // If this member appears again, it replaces the whole array rather than adding
                    // to it.
                    this.list = unarchiver.readArray(VerifiedTabDo.DECODER);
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

    public void writeToParcel(Parcel out, int flags) {
        // This is paired with createTypedArray in the constructor, and each element goes through
        // VerifiedTabDo.writeToParcel. A null list is written as null and read back as null.
        out.writeTypedArray(this.list, flags);
    }

    public VerifiedTabListDo() {
    }

    private VerifiedTabListDo(Parcel in) {
        this.list = in.createTypedArray(VerifiedTabDo.CREATOR);
    }
}
