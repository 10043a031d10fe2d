package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 模块红点
 * 
 */
public class ReddotNew implements Parcelable, Decoding {

    public static final DecodingFactory<ReddotNew> DECODER = new DecodingFactory<ReddotNew>() {

        public ReddotNew[] createArray(int size) {
            return new ReddotNew[size];
        }

        public ReddotNew createInstance(int what) {
            // Only 63456 yields an instance; any other value yields null.
            return what == 63456 ? new ReddotNew() : null;
        }
    };

    public static final Parcelable.Creator<ReddotNew> CREATOR = new Parcelable.Creator<ReddotNew>() {

        public ReddotNew[] newArray(int size) {
            return new ReddotNew[size];
        }

        public ReddotNew createFromParcel(Parcel source) {
            return new ReddotNew(source);
        }
    };

    public ModuleDotNew[] moduleDotNews;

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
                case 15285: {
                    // The array is decoded element by element with ModuleDotNew.DECODER and
                    // replaces any earlier value.
                    moduleDotNews = decoder.readArray(ModuleDotNew.DECODER);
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
        // This is the single positional field. The parcel constructor must read it with
        // ModuleDotNew.CREATOR, and a null array comes back as null.
        dest.writeTypedArray(moduleDotNews, flags);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     * Constructor of {@link ReddotNew}.<br />
     * Set default value for member in this class.
     * </p>
     */
    public ReddotNew() {
    }

    /**
     * <p>
     * Constructor of {@link ReddotNew}.<br />
     * Restores the fields from a parcel.
     * </p>
     */
    private ReddotNew(Parcel source) {
        // A field not restored here stays null, so any field added to writeToParcel needs a
        // matching read.
        moduleDotNews = source.createTypedArray(ModuleDotNew.CREATOR);
    }

}
