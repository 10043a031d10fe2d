/*
 * Represents one point of a curve as a date string and a value string, both kept as text with no
 * parsing. DECODER creates an empty instance that decode fills from tagged Unarchiver members. The
 * parcel pair writes and reads date, then value, in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonCurveNodeDo implements Parcelable, Decoding {

    public static final DecodingFactory<CommonCurveNodeDo> DECODER = new DecodingFactory<CommonCurveNodeDo>() {
        @Override
        public CommonCurveNodeDo[] createArray(int size) {
            return new CommonCurveNodeDo[size];
        }

        @Override
        public CommonCurveNodeDo createInstance(int memberHash16) {
            // Returns null for any tag other than this one.
            if (memberHash16 == 0x696f)
                return new CommonCurveNodeDo();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonCurveNodeDo> CREATOR = new Parcelable.Creator<CommonCurveNodeDo>() {
        @Override
        public CommonCurveNodeDo createFromParcel(Parcel in) {
            return new CommonCurveNodeDo(in);
        }
        @Override
        public CommonCurveNodeDo[] newArray(int size) {
            return new CommonCurveNodeDo[size];
        }
    };

    /**
    * 日期
    */
    public String date;

    /**
    * 数值
    */
    public String value;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Ends on a tag of zero or below; a point missing either member keeps null in that field.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x63ee: // date
            {
                date = in.readString();
                break;
            }
            case 0xa5b8: // value
            {
                value = in.readString();
                break;
            }
            // Skipping an unknown member reads past its value so the following tags line up.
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
        out.writeString(date);
        out.writeString(value);
    }

    public CommonCurveNodeDo() {
    }

    /**
     * Reads in the order writeToParcel wrote, date first and then value; swapping either side
     * alone would exchange the two strings.
     */
    private CommonCurveNodeDo(Parcel in) {
        date = in.readString();
        value = in.readString();
    }

}
