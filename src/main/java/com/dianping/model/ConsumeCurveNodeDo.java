/*
 * Adds a date string and a value string to CommonCurveNodeDo and fills them from an archive stream
 * or from a Parcel. The Parcel form is positional: writeToParcel writes date and then value, and
 * the private constructor reads them in that same order. decode and the Parcel methods here handle
 * only these two fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeCurveNodeDo extends CommonCurveNodeDo {

    public static final DecodingFactory<ConsumeCurveNodeDo> DECODER = new DecodingFactory<ConsumeCurveNodeDo>() {

        public ConsumeCurveNodeDo[] createArray(int size) {
            return new ConsumeCurveNodeDo[size];
        }

        public ConsumeCurveNodeDo createInstance(int type) {
            // Only type 47546 produces an instance; every other type gives null.
            switch (type) {
                case 47546:
                    return new ConsumeCurveNodeDo();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeCurveNodeDo> CREATOR = new Creator<ConsumeCurveNodeDo>() {
        public ConsumeCurveNodeDo createFromParcel(Parcel source) {
            return new ConsumeCurveNodeDo(source);
        }

        public ConsumeCurveNodeDo[] newArray(int size) {
            return new ConsumeCurveNodeDo[size];
        }
    };

    public String value;

    public String date;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            // Only the date and value hashes are read; every other member is skipped, and a hash
            // of zero or below ends the object.
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 25582:
                    date = u.readString();
                    break;
                case 42424:
                    value = u.readString();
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
        // Both fields are strings, so if this order and the private constructor's order drift
        // apart, the two values swap silently instead of causing an error.
        out.writeString(date);
        out.writeString(value);
    }

    /**
     * Leaves date and value null until decode or a caller sets them.
     */
    public ConsumeCurveNodeDo() {

    }

    private ConsumeCurveNodeDo(Parcel in) {
        date = in.readString();
        value = in.readString();
    }

}
