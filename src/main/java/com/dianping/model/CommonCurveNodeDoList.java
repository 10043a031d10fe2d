/*
 * Wraps a single array of curve points so it can travel as its own object. It is either decoded
 * from an Unarchiver stream through the CommonCurveNodeDo DECODER or passed through an Android
 * Parcel via the CommonCurveNodeDo CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonCurveNodeDoList implements Parcelable, Decoding {

    public static final DecodingFactory<CommonCurveNodeDoList> DECODER = new DecodingFactory<CommonCurveNodeDoList>() {
        @Override
        public CommonCurveNodeDoList[] createArray(int size) {
            return new CommonCurveNodeDoList[size];
        }

        @Override
        public CommonCurveNodeDoList createInstance(int memberHash16) {
            // Any other tag yields null.
            if (memberHash16 == 0x64bd)
                return new CommonCurveNodeDoList();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonCurveNodeDoList> CREATOR = new Parcelable.Creator<CommonCurveNodeDoList>() {
        @Override
        public CommonCurveNodeDoList createFromParcel(Parcel in) {
            return new CommonCurveNodeDoList(in);
        }
        @Override
        public CommonCurveNodeDoList[] newArray(int size) {
            return new CommonCurveNodeDoList[size];
        }
    };

    /**
    * k线各节点
    */
    public CommonCurveNodeDo[] curveNodeDoList;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads until a tag of zero or below; with no list member the array stays null, which is
        // not the same as an empty array.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            // This tag matches the one CommonCurveData uses for its node list, so both classes
            // read that member the same way.
            case 0x1efa: // curveNodeDoList
            {
                curveNodeDoList = in.readArray(CommonCurveNodeDo.DECODER);
                break;
            }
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
        // A null array is written as length -1, and createTypedArray in the constructor turns that
        // back into null, so null and empty stay distinct.
        out.writeTypedArray(curveNodeDoList, flags);
    }

    public CommonCurveNodeDoList() {
    }

    private CommonCurveNodeDoList(Parcel in) {
        curveNodeDoList = in.createTypedArray(CommonCurveNodeDo.CREATOR);
    }

}
