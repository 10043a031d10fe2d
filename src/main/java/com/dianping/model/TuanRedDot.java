/*
 * Holds two integers, flag and count, and a title string decoded from an archive stream, and
 * parcels them positionally for Android. DECODER builds an instance only for type id 61292 and
 * returns null otherwise. writeToParcel writes flag, count and title in that order, and the
 * private Parcel constructor reads them back in the same order. Any new member therefore has to be
 * added at matching positions in both.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanRedDot implements Parcelable, Decoding {

    public static final DecodingFactory<TuanRedDot> DECODER = new DecodingFactory<TuanRedDot>() {
        public TuanRedDot[] createArray(int size) {
            return (new TuanRedDot[size]);
        }

        public TuanRedDot createInstance(int type) {
            if (type == 61292) {
                return new TuanRedDot();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<TuanRedDot> CREATOR = new Parcelable.Creator<TuanRedDot>() {
        public TuanRedDot createFromParcel(Parcel in) {
            return new TuanRedDot(in);
        }

        @Override
        public TuanRedDot[] newArray(int size) {
            return new TuanRedDot[size];
        }
    };

    /**
     * <p>The flag.
     */
    public int flag;

    /**
     * <p>The count.
     */
    public int count;

    /**
     * <p>The title.
     */
    public String title;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Stops on a key of zero or less, and skipped members leave flag and count at 0 and title
        // at null. The count and title keys have the same values the other models here use for
        // members of those names.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // Flag
                case 29613:
                    flag = decoder.readInt();
                    break;
                // Count
                case 25355:
                    count = decoder.readInt();
                    break;
                // Title
                case 14057:
                    title = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.flag);
        out.writeInt(this.count);
        out.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TuanRedDot() {

    }

    private TuanRedDot(Parcel in) {
        flag = in.readInt();
        count = in.readInt();
        title = in.readString();
    }
}
