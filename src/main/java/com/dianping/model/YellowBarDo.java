/*
 * Holds one content string, filled from an Unarchiver stream and copied through Android Parcels as
 * a single untagged string. decode skips any member it does not know, and the Parcel constructor
 * reads back exactly the one value writeToParcel writes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class YellowBarDo implements Parcelable, Decoding {
    public static final DecodingFactory<YellowBarDo> DECODER = new DecodingFactory<YellowBarDo>() {
        @Override
        public YellowBarDo[] createArray(int size) {
            return new YellowBarDo[size];
        }

        @Override
        public YellowBarDo createInstance(int type) {
            // Any other type code gives null instead of an object.
            if (type == 33991) {
                return new YellowBarDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<YellowBarDo> CREATOR = new Parcelable.Creator<YellowBarDo>() {
        @Override
        public YellowBarDo[] newArray(int size) {
            return new YellowBarDo[size];
        }

        @Override
        public YellowBarDo createFromParcel(Parcel parcel) {
            return new YellowBarDo(parcel);
        }

    };

    /**
     * No default is set, so this stays null until decode or a Parcel assigns it.
     */
    public String content;


    /**
     * Keeps reading member keys until readMemberHash16 returns 0 or less; only one key maps to
     * content, and all others are consumed with skipAnyObject.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0x57b6:
                    this.content = archiver.readString();
                    break;
                default:
                    archiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * The Parcel holds only this string, with no tag or end marker, and the Parcel constructor
     * reads it back by position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.content);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public YellowBarDo() {

    }

    private YellowBarDo(Parcel parcel) {
        this.content = parcel.readString();
    }


}
