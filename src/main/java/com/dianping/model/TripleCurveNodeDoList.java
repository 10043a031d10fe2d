/*
 * Wraps a bare array of TripleCurveNodeDo nodes so it can be decoded from an archive stream and
 * passed as a Parcelable. DECODER accepts only type id 48082 and returns null otherwise. decode
 * reads the array through TripleCurveNodeDo.DECODER, under the same member key that
 * TripleCurveData uses for its node list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TripleCurveNodeDoList implements Parcelable, Decoding {

    public static final DecodingFactory<TripleCurveNodeDoList> DECODER = new DecodingFactory<TripleCurveNodeDoList>() {
        public TripleCurveNodeDoList[] createArray(int size) {
            return (new TripleCurveNodeDoList[size]);
        }

        public TripleCurveNodeDoList createInstance(int type) {
            if (type == 48082) {
                return new TripleCurveNodeDoList();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<TripleCurveNodeDoList> CREATOR = new Parcelable.Creator<TripleCurveNodeDoList>() {
        public TripleCurveNodeDoList createFromParcel(Parcel in) {
            return new TripleCurveNodeDoList(in);
        }

        @Override
        public TripleCurveNodeDoList[] newArray(int size) {
            return new TripleCurveNodeDoList[size];
        }
    };


    /**
     * <p>The DataList.
     */
    public TripleCurveNodeDo[] curveNodeDoList;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Stops on a key of zero or less. Other members are skipped, so a stream carrying extra
        // fields still decodes the list.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // DataList
                case 7930:
                    curveNodeDoList = decoder.readArray(TripleCurveNodeDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null array is written as a length marker and comes back null from createTypedArray, so
        // null survives the round trip. Each node is written by its own writeToParcel.
        out.writeTypedArray(this.curveNodeDoList, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TripleCurveNodeDoList() {

    }

    private TripleCurveNodeDoList(Parcel in) {
        curveNodeDoList = in.createTypedArray(TripleCurveNodeDo.CREATOR);
    }
}
