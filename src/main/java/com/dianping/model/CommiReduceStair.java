/*
 * Holds a commission tier array, the current trade amount and a text string, and moves them along
 * two paths. On the archive path, DECODER makes an empty instance and decode fills it from an
 * Unarchiver stream. On the Android Parcel path, writeToParcel and the private Parcel constructor
 * copy the same three fields. The two parcel methods share a fixed field order, so changing one
 * without the other misreads every later field.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommiReduceStair implements Parcelable, Decoding {

    /**
     * Only the one tag accepted in createInstance yields an object; any other tag gets null, so
     * this factory builds nothing but this type.
     */
    public static final DecodingFactory<CommiReduceStair> DECODER = new DecodingFactory<CommiReduceStair>() {
        @Override
        public CommiReduceStair[] createArray(int size) {
            return new CommiReduceStair[size];
        }

        @Override
        public CommiReduceStair createInstance(int memberHash16) {
            if (memberHash16 == 0xf7e9)
                return new CommiReduceStair();
            return null;
        }
    };

    public static final Parcelable.Creator<CommiReduceStair> CREATOR = new Parcelable.Creator<CommiReduceStair>() {
        @Override
        public CommiReduceStair createFromParcel(Parcel in) {
            return new CommiReduceStair(in);
        }
        @Override
        public CommiReduceStair[] newArray(int size) {
            return new CommiReduceStair[size];
        }
    };

    /**
    * 佣金阶梯
    */
    public GearConfigDTO[] gearconfigdtos;

    /**
    * 当前交易额
    */
    public String currentradeamount;

    /**
    * 文案
    */
    public String gearandreducedcommission;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads tag and value pairs until a tag of zero or below ends the object; members that
        // never appear keep their defaults, which is null for all three fields here.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x5829: // gearconfigdtos
            {
                gearconfigdtos = in.readArray(GearConfigDTO.DECODER);
                break;
            }
            case 0x7722: // currentradeamount
            {
                currentradeamount = in.readString();
                break;
            }
            case 0xbfcd: // gearandreducedcommission
            {
                gearandreducedcommission = in.readString();
                break;
            }
            // An unknown tag has its value skipped so the stream stays aligned and later known
            // members still decode.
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
        // The order here must match the private constructor: array, then amount, then text. A null
        // array is written as a length of -1 and comes back as null.
        out.writeTypedArray(gearconfigdtos, flags);
        out.writeString(currentradeamount);
        out.writeString(gearandreducedcommission);
    }

    public CommiReduceStair() {
    }

    private CommiReduceStair(Parcel in) {
        gearconfigdtos = in.createTypedArray(GearConfigDTO.CREATOR);
        currentradeamount = in.readString();
        gearandreducedcommission = in.readString();
    }

}
