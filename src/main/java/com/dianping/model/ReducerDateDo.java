package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 减价时间
 * 
 */
public class ReducerDateDo implements Parcelable, Decoding {

    public static final DecodingFactory<ReducerDateDo> DECODER = new DecodingFactory<ReducerDateDo>() {
        public ReducerDateDo[] createArray(int size) {
            return new ReducerDateDo[size];
        }

        public ReducerDateDo createInstance(int what) {
            // Only 6138 yields an instance; any other value yields null.
            return what == 6138 ? new ReducerDateDo() : null;
        }
    };

    public static final Parcelable.Creator<ReducerDateDo> CREATOR = new Parcelable.Creator<ReducerDateDo>() {

        public ReducerDateDo[] newArray(int size) {
            return new ReducerDateDo[size];
        }

        public ReducerDateDo createFromParcel(Parcel source) {
            return new ReducerDateDo(source);
        }
    };

    /**
     * Both dates are kept as the raw strings read from the archive. Nothing here parses them.
     */
    public String pushEndDate;
    public String pushBeginDate;

    /**
     * <p>
     * Decodes the fields from the {@link Unarchiver} until it reads a non-positive member hash.
     * Unknown members are skipped.
     * </p>
     *
     * @param decoder the source of the fields
     * @throws ArchiveException
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        int what;
        // Members may arrive in any order. A date absent from the stream stays null.
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
                case 47146: {
                    pushEndDate = decoder.readString();
                    break;
                }
                case 14576: {
                    pushBeginDate = decoder.readString();
                    break;
                }
                default: {
                    decoder.skipAnyObject();
                    break;
                }
            }
        }
    }

    /**
     * <p>
     * Writes the fields into the parcel in the order the parcel constructor reads them.
     * </p>
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The end date is written before the begin date, and the parcel constructor must keep that
        // order. Both are strings, so a swap would not fail; it would exchange the values.
        dest.writeString(pushEndDate);
        dest.writeString(pushBeginDate);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     * Constructor of {@link ReducerDateDo}.<br />
     * Set default value for member in this class.
     * </p>
     */
    public ReducerDateDo() {
    }

    /**
     * <p>
     * Constructor of {@link ReducerDateDo}.<br />
     * Restores the fields from a parcel.
     * </p>
     */
    private ReducerDateDo(Parcel source) {
        // Null strings come back as null through writeString and readString.
        pushEndDate = source.readString();
        pushBeginDate = source.readString();
    }

}
