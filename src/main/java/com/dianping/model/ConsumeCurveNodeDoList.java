/*
 * Wraps an array of ConsumeCurveNodeDo and moves it between an archive stream and a Parcel. Each
 * element is decoded through ConsumeCurveNodeDo.DECODER and parcelled through that class's
 * writeToParcel and CREATOR, so the layout of each element is set by that class, not here.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeCurveNodeDoList implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeCurveNodeDoList> DECODER = new DecodingFactory<ConsumeCurveNodeDoList>() {

        public ConsumeCurveNodeDoList[] createArray(int size) {
            return new ConsumeCurveNodeDoList[size];
        }

        public ConsumeCurveNodeDoList createInstance(int type) {
            // Only type 7021 produces an instance; every other type gives null.
            switch (type) {
                case 7021:
                    return new ConsumeCurveNodeDoList();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeCurveNodeDoList> CREATOR = new Creator<ConsumeCurveNodeDoList>() {

        public ConsumeCurveNodeDoList createFromParcel(Parcel source) {
            return new ConsumeCurveNodeDoList(source);
        }

        public ConsumeCurveNodeDoList[] newArray(int size) {
            return new ConsumeCurveNodeDoList[size];
        }
    };

    public ConsumeCurveNodeDo[] curveNodeDoList;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 7930:
                    // readArray builds each element through ConsumeCurveNodeDo.DECODER, and the
                    // resulting array replaces whatever curveNodeDoList held before.
                    curveNodeDoList = u.readArray(ConsumeCurveNodeDo.DECODER);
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
        // writeTypedArray writes the length and then each element through its own writeToParcel; a
        // null array is written as a marker that createTypedArray turns back into null.
        out.writeTypedArray(curveNodeDoList, flags);
    }

    public ConsumeCurveNodeDoList() {
    }

    private ConsumeCurveNodeDoList(Parcel in) {
        // Must use ConsumeCurveNodeDo.CREATOR, so that each element is read with the same layout
        // its writeToParcel produced.
        curveNodeDoList = in.createTypedArray(ConsumeCurveNodeDo.CREATOR);
    }
}
