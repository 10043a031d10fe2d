/*
 * Holds a result code, a message and a detailed reason decoded from an Unarchiver stream, and
 * passes them through Android Parcels by position rather than by tag. writeToParcel and the
 * private Parcel constructor must keep the same field order: detailReason, msg, then code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class WithDrawResultRes implements Parcelable, Decoding {
    public static final DecodingFactory<WithDrawResultRes> DECODER = new DecodingFactory<WithDrawResultRes>() {
        @Override
        public WithDrawResultRes[] createArray(int size) {
            return new WithDrawResultRes[size];
        }

        @Override
        public WithDrawResultRes createInstance(int type) {
            // Any other type code gives null instead of an object.
            if (type == 50399) {
                return new WithDrawResultRes();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<WithDrawResultRes> CREATOR = new Parcelable.Creator<WithDrawResultRes>() {
        @Override
        public WithDrawResultRes[] newArray(int size) {
            return new WithDrawResultRes[size];
        }

        @Override
        public WithDrawResultRes createFromParcel(Parcel parcel) {
            return new WithDrawResultRes(parcel);
        }

    };

    /**
     * The constructor sets no defaults, so the strings stay null and code stays 0 until decode or
     * a Parcel fills them.
     */
    public String detailReason;

    public String msg;

    public int code;


    /**
     * Assigns each known member key to its field until readMemberHash16 returns 0 or less; unknown
     * keys are passed over with skipAnyObject so the next key is still read in step.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0x222d:
                    this.code = archiver.readInt();
                    break;
                case 0x2F60:
                    this.msg = archiver.readString();
                    break;
                case 0x8CD3:
                    this.detailReason = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Positional layout with no tags: two strings, then an int, in exactly the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.detailReason);
        parcel.writeString(this.msg);
        parcel.writeInt(this.code);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public WithDrawResultRes() {

    }

    /**
     * Must read in the order writeToParcel writes; swapping two readString calls would swap msg
     * and detailReason without any error.
     */
    private WithDrawResultRes(Parcel parcel) {
        this.detailReason = parcel.readString();
        this.msg = parcel.readString();
        this.code = parcel.readInt();
    }


}
