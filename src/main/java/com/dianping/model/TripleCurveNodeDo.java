/*
 * One node of a curve with three string members: count, date and value. It is decoded from an
 * archive stream and parcelled for Android. DECODER returns an instance only for type id 48737 and
 * null otherwise. TripleCurveData and TripleCurveNodeDoList use DECODER to read their arrays and
 * CREATOR to rebuild them from a parcel. The parcel format is three strings in a fixed order with
 * no keys.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TripleCurveNodeDo implements Parcelable, Decoding {

    public static final DecodingFactory<TripleCurveNodeDo> DECODER = new DecodingFactory<TripleCurveNodeDo>() {
        public TripleCurveNodeDo[] createArray(int size) {
            return (new TripleCurveNodeDo[size]);
        }

        public TripleCurveNodeDo createInstance(int type) {
            if (type == 48737) {
                return new TripleCurveNodeDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<TripleCurveNodeDo> CREATOR = new Parcelable.Creator<TripleCurveNodeDo>() {
        public TripleCurveNodeDo createFromParcel(Parcel in) {
            return new TripleCurveNodeDo(in);
        }

        @Override
        public TripleCurveNodeDo[] newArray(int size) {
            return new TripleCurveNodeDo[size];
        }
    };

    /**
     * <p>The Count.
     */
    public String count;

    /**
     * <p>The Date.
     */
    public String date;

    /**
     * <p>The Value.
     */
    public String value;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Loops until the key is zero or less. Any member it does not know is skipped, and members
        // never sent stay null.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // Count
                case 25355:
                    count = decoder.readString();
                    break;
                // Date
                case 25582:
                    date = decoder.readString();
                    break;
                // Value
                case 42424:
                    value = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order count, date, value must match the private constructor, since the strings are
        // read back purely by position. Swapping two lines here would swap those values on the
        // reading side.
        out.writeString(this.count);
        out.writeString(this.date);
        out.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TripleCurveNodeDo() {

    }

    private TripleCurveNodeDo(Parcel in) {
        count = in.readString();
        date = in.readString();
        value = in.readString();
    }
}
