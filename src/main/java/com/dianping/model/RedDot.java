package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 红点对象
 * 
 */
public class RedDot implements Parcelable, Decoding {

    public static final DecodingFactory<RedDot> DECODER = new DecodingFactory<RedDot>() {

        public RedDot[] createArray(int size) {
            return new RedDot[size];
        }

        public RedDot createInstance(int what) {
            // Returns null for any value other than 47795, unlike factories here that fall back to
            // a second constructor.
            return what == 47795 ? new RedDot() : null;
        }
    };

    public static final Parcelable.Creator<RedDot> CREATOR = new Parcelable.Creator<RedDot>() {

        public RedDot[] newArray(int size) {
            return new RedDot[size];
        }

        public RedDot createFromParcel(Parcel source) {
            return new RedDot(source);
        }
    };

    public ModuleDot[] moduleDots;
    public int envelope;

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
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
                case 17947: {
                    // Elements are decoded with ModuleDot.DECODER. The whole array is replaced,
                    // not merged.
                    moduleDots = decoder.readArray(ModuleDot.DECODER);
                    break;
                }
                case 64076: {
                    envelope = decoder.readInt();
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
        // The format is positional, with no hashes. Adding, removing or reordering a write here
        // needs the same change in RedDot(Parcel). A null moduleDots array comes back as null.
        dest.writeTypedArray(moduleDots, flags);
        dest.writeInt(envelope);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     * Constructor of {@link RedDot}.<br />
     * Set default value for member in this class.
     * </p>
     */
    public RedDot() {
    }

    /**
     * <p>
     * Constructor of {@link RedDot}.<br />
     * Restores the fields from a parcel.
     * </p>
     */
    private RedDot(Parcel source) {
        // Reads in exactly the order writeToParcel writes.
        moduleDots = source.createTypedArray(ModuleDot.CREATOR);
        envelope = source.readInt();
    }

}
