/*
 * Holds a curve as an array of TripleCurveNodeDo nodes plus two CommonPairDo values. It is decoded
 * from an archive stream and passed between components as a Parcelable. decode hands nested
 * members to the element types' own DECODER factories, so those types decide how each node or pair
 * is read. The parcel layout is positional: the array, then the left pair, then the right pair,
 * and the private Parcel constructor must read them in exactly that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TripleCurveData implements Parcelable, Decoding {

    public static final DecodingFactory<TripleCurveData> DECODER = new DecodingFactory<TripleCurveData>() {
        public TripleCurveData[] createArray(int size) {
            return (new TripleCurveData[size]);
        }

        public TripleCurveData createInstance(int type) {
            if (type == 13129) {
                return new TripleCurveData();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<TripleCurveData> CREATOR = new Parcelable.Creator<TripleCurveData>() {
        public TripleCurveData createFromParcel(Parcel in) {
            return new TripleCurveData(in);
        }

        @Override
        public TripleCurveData[] newArray(int size) {
            return new TripleCurveData[size];
        }
    };

    /**
     * <p>The DataList.
     */
    public TripleCurveNodeDo[] curveNodeDoList;

    /**
     * <p>The LeftTitle.
     */
    public CommonPairDo leftPair;

    /**
     * <p>The RightTitle.
     */
    public CommonPairDo rightPair;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Reads until a key of zero or less. Unmatched members are skipped, so the three known
        // ones can come in any order.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // DataList
                case 7930:
                    curveNodeDoList = decoder.readArray(TripleCurveNodeDo.DECODER);
                    break;
                // LeftTitle
                case 5604:
                    leftPair = decoder.readObject(CommonPairDo.DECODER);
                    break;
                // RightTitle
                case 21279:
                    rightPair = decoder.readObject(CommonPairDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray writes each node through its own writeToParcel without a class name,
        // which is why the reader needs TripleCurveNodeDo.CREATOR.
        out.writeTypedArray(this.curveNodeDoList, flags);
        out.writeParcelable(this.leftPair, flags);
        out.writeParcelable(this.rightPair, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TripleCurveData() {

    }

    private TripleCurveData(Parcel in) {
        curveNodeDoList = in.createTypedArray(TripleCurveNodeDo.CREATOR);
        // readParcelable is given a loader built for CommonPairDo to resolve the class name that
        // writeParcelable stored before each pair.
        leftPair = in.readParcelable(new SingleClassLoader(CommonPairDo.class));
        rightPair = in.readParcelable(new SingleClassLoader(CommonPairDo.class));
    }
}
