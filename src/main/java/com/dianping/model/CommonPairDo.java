/*
 * Holds a value and a name as two strings; CommonCurveData uses it for its left and right pairs.
 * decode fills it from tagged Unarchiver members, or it is rebuilt from a Parcel in the order
 * writeToParcel uses.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonPairDo implements Parcelable, Decoding {

    public static final DecodingFactory<CommonPairDo> DECODER = new DecodingFactory<CommonPairDo>() {
        @Override
        public CommonPairDo[] createArray(int size) {
            return new CommonPairDo[size];
        }

        @Override
        public CommonPairDo createInstance(int memberHash16) {
            // Any tag other than this one gives null.
            if (memberHash16 == 0x205c)
                return new CommonPairDo();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonPairDo> CREATOR = new Parcelable.Creator<CommonPairDo>() {
        @Override
        public CommonPairDo createFromParcel(Parcel in) {
            return new CommonPairDo(in);
        }
        @Override
        public CommonPairDo[] newArray(int size) {
            return new CommonPairDo[size];
        }
    };

    /**
    * 数值
    */
    public String value;

    /**
    * name
    */
    public String name;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Loops until a tag of zero or less; a member sent twice keeps the later string.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            // The tag for value is the same one CommonCurveNodeDo uses for its value member.
            case 0xa5b8: // value
            {
                value = in.readString();
                break;
            }
            case 0xee8f: // name
            {
                name = in.readString();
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
        // Writes value before name; the private constructor reads them back in that order, so the
        // two must change together.
        out.writeString(value);
        out.writeString(name);
    }

    public CommonPairDo() {
    }

    private CommonPairDo(Parcel in) {
        value = in.readString();
        name = in.readString();
    }

}
