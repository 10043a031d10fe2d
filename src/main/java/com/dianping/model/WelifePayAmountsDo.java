/*
 * Carries a list of amount strings and a money type, filled from an Unarchiver stream and copied
 * through Android Parcels. Unlike the tagged models, its Parcel form has no tags and no end
 * marker: writeToParcel and the private Parcel constructor rely on writing and reading the same
 * two values in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class WelifePayAmountsDo implements Parcelable, Decoding {
    public static final DecodingFactory<WelifePayAmountsDo> DECODER = new DecodingFactory<WelifePayAmountsDo>() {
        @Override
        public WelifePayAmountsDo[] createArray(int size) {
            return new WelifePayAmountsDo[size];
        }

        @Override
        public WelifePayAmountsDo createInstance(int type) {
            // Any other type code gives null rather than an object.
            if (type == 18777) {
                return new WelifePayAmountsDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<WelifePayAmountsDo> CREATOR = new Parcelable.Creator<WelifePayAmountsDo>() {
        @Override
        public WelifePayAmountsDo[] newArray(int size) {
            return new WelifePayAmountsDo[size];
        }

        @Override
        public WelifePayAmountsDo createFromParcel(Parcel parcel) {
            return new WelifePayAmountsDo(parcel);
        }

    };

    /**
     * No defaults are set, so both fields stay null until decode or a Parcel assigns them.
     */
    public String[] amounts;

    public String moneyType;


    /**
     * Reads member keys until readMemberHash16 returns 0 or less; unknown keys are consumed with
     * skipAnyObject, and members missing from the stream leave their field null.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0x7C33:
                    this.amounts = archiver.readStringArray();
                    break;
                case 0xf2b5:
                    this.moneyType = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor: amounts first, then moneyType.
        parcel.writeStringArray(this.amounts);
        parcel.writeString(this.moneyType);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public WelifePayAmountsDo() {

    }

    /**
     * Reads in the same order writeToParcel writes, so the two must change together.
     */
    private WelifePayAmountsDo(Parcel parcel) {
        this.amounts = parcel.createStringArray();
        this.moneyType = parcel.readString();
    }


}
