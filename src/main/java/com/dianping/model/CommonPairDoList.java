/*
 * Wraps an array of CommonPairDo value and name pairs as a standalone object. decode fills it
 * through the CommonPairDo DECODER from a tagged Unarchiver stream. The Parcel methods carry the
 * same array through the CommonPairDo CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonPairDoList implements Parcelable, Decoding {

    public static final DecodingFactory<CommonPairDoList> DECODER = new DecodingFactory<CommonPairDoList>() {
        @Override
        public CommonPairDoList[] createArray(int size) {
            return new CommonPairDoList[size];
        }

        @Override
        public CommonPairDoList createInstance(int memberHash16) {
            // Returns null for every tag except this one.
            if (memberHash16 == 0x664f)
                return new CommonPairDoList();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonPairDoList> CREATOR = new Parcelable.Creator<CommonPairDoList>() {
        @Override
        public CommonPairDoList createFromParcel(Parcel in) {
            return new CommonPairDoList(in);
        }
        @Override
        public CommonPairDoList[] newArray(int size) {
            return new CommonPairDoList[size];
        }
    };

    /**
    * 各信息列表
    */
    public CommonPairDo[] pairDoList;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Stops at the first tag of zero or below; without the list member, pairDoList stays null.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x3a6e: // pairDoList
            {
                pairDoList = in.readArray(CommonPairDo.DECODER);
                break;
            }
            // Unknown members are skipped so the loop can go on to the end marker.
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
        // Each element is written by its own writeToParcel; a null array is stored as length -1
        // and read back as null.
        out.writeTypedArray(pairDoList, flags);
    }

    public CommonPairDoList() {
    }

    private CommonPairDoList(Parcel in) {
        pairDoList = in.createTypedArray(CommonPairDo.CREATOR);
    }

}
