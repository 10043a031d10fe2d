/*
 * Holds a tip message and an array of ReducerDisplayDo items. It is filled either from an
 * Unarchiver stream, where the array is decoded element by element through
 * ReducerDisplayDo.DECODER, or from an Android Parcel, where writeToParcel and the private
 * constructor exchange the two values by position.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 特价商品列表返回List
 * 
 */
public class ReducerListDo implements Parcelable, Decoding {
    public static final DecodingFactory<ReducerListDo> DECODER = new DecodingFactory<ReducerListDo>() {
        public ReducerListDo[] createArray(int size) {
            return new ReducerListDo[size];
        }

        public ReducerListDo createInstance(int what) {
            // Returns an object only for type hash 29411 and null for any other.
            return what == 29411 ? new ReducerListDo() : null;
        }
    };

    public static final Parcelable.Creator<ReducerListDo> CREATOR = new Parcelable.Creator<ReducerListDo>() {
        public ReducerListDo[] newArray(int size) {
            return new ReducerListDo[size];
        }

        public ReducerListDo createFromParcel(Parcel source) {
            return new ReducerListDo(source);
        }
    };

    public String tipMessage;
    public ReducerDisplayDo[] list;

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
        // Reads member hashes until one is zero or below; hash 9370 hands the nested array to
        // ReducerDisplayDo's decoder, and unknown members are skipped whole.
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
                case 55773: {
                    tipMessage = decoder.readString();
                    break;
                }
                case 9370: {
                    list = decoder.readArray(ReducerDisplayDo.DECODER);
                    break;
                }
                default: {
                    decoder.skipAnyObject();
                    break;
                }
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The string comes first and the typed array second, matching the reads in the private
        // constructor; each element is written by its own writeToParcel.
        dest.writeString(tipMessage);
        dest.writeTypedArray(list, flags);
    }

    public ReducerListDo() {
    }

    public int describeContents() {
        return 0;
    }

    private ReducerListDo(Parcel source) {
        tipMessage = source.readString();
        list = source.createTypedArray(ReducerDisplayDo.CREATOR);
    }


}
