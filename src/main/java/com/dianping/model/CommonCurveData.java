/*
 * Bundles the points of a curve with a left and a right labelled value, each a CommonPairDo.
 * decode fills the fields from tagged members of an Unarchiver, nesting into the CommonCurveNodeDo
 * and CommonPairDo decoders. writeToParcel and the private constructor move the same fields
 * through an Android Parcel. The parcel layout is right pair, then left pair, then the node array,
 * and both sides must keep that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonCurveData implements Parcelable, Decoding {

    public static final DecodingFactory<CommonCurveData> DECODER = new DecodingFactory<CommonCurveData>() {
        @Override
        public CommonCurveData[] createArray(int size) {
            return new CommonCurveData[size];
        }

        @Override
        public CommonCurveData createInstance(int memberHash16) {
            if (memberHash16 == 0x8f4e)
                return new CommonCurveData();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonCurveData> CREATOR = new Parcelable.Creator<CommonCurveData>() {
        @Override
        public CommonCurveData createFromParcel(Parcel in) {
            return new CommonCurveData(in);
        }
        @Override
        public CommonCurveData[] newArray(int size) {
            return new CommonCurveData[size];
        }
    };

    /**
    * 各个点数据
    */
    public CommonCurveNodeDo[] curveNodeDoList;

    /**
    * 右边数值信息
    */
    public CommonPairDo rightPair;

    /**
    * 左边信息
    */
    public CommonPairDo leftPair;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Loops until a tag of zero or below; each recognised tag overwrites its field, so a
        // repeated tag keeps the last value read.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x1efa: // curveNodeDoList
            {
                curveNodeDoList = in.readArray(CommonCurveNodeDo.DECODER);
                break;
            }
            case 0x531f: // rightPair
            {
                rightPair = in.readObject(CommonPairDo.DECODER);
                break;
            }
            case 0x15e4: // leftPair
            {
                leftPair = in.readObject(CommonPairDo.DECODER);
                break;
            }
            // Unrecognised members are skipped rather than treated as an error.
            default: {
                in.skipAnyObject();
                break;
            }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable records the class name before the contents and writes a null marker for
        // a null pair, so a missing pair comes back as null.
        out.writeParcelable(rightPair, flags);
        out.writeParcelable(leftPair, flags);
        out.writeTypedArray(curveNodeDoList, flags);
    }

    public CommonCurveData() {
    }

    private CommonCurveData(Parcel in) {
        // The loader passed here is what readParcelable uses to resolve the class name stored by
        // writeParcelable; the cast holds because only CommonPairDo values are written into these
        // two slots.
        rightPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
        leftPair = (CommonPairDo) in.readParcelable(new SingleClassLoader(CommonPairDo.class));
        curveNodeDoList = in.createTypedArray(CommonCurveNodeDo.CREATOR);
    }

}
