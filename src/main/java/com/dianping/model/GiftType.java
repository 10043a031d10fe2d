/*
 * Describes one gift type by numeric code, title and description, with a list of SelectElement
 * entries named pushTextList. decode fills these from an archive by 16-bit member hash, reading
 * the list through SelectElement.DECODER. The Parcel path writes the array first, then desc, title
 * and code, and the private constructor reads them in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GiftType implements Parcelable, Decoding {

    public static final DecodingFactory<GiftType> DECODER = new DecodingFactory<GiftType>() {
        public GiftType[] createArray(int i) {
            return new GiftType[i];
        }

        public GiftType createInstance(int i) {
            // Builds an instance only for type id 36560, else null.
            if (i == 36560) {
                return new GiftType();
            }
            return null;
        }
    };
    public static final Creator<GiftType> CREATOR = new Creator<GiftType>() {
        public GiftType createFromParcel(Parcel parcel) {
            return new GiftType(parcel);
        }

        public GiftType[] newArray(int i) {
            return new GiftType[i];
        }
    };
    public SelectElement[] pushTextList;
    public String desc;
    public String title;
    public int code;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            if (readMemberHash16 == 8749) {
                this.code = unarchiver.readInt();
            } else if (readMemberHash16 == 14057) {
                this.title = unarchiver.readString();
            } else if (readMemberHash16 == 29329) {
                this.desc = unarchiver.readString();
            } else if (readMemberHash16 != 35869) {
                unarchiver.skipAnyObject();
            } else {
                this.pushTextList = unarchiver.readArray(SelectElement.DECODER);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        // pushTextList goes first as a typed array, written as -1 when null, so the constructor
        // must read it first with SelectElement.CREATOR.
        parcel.writeTypedArray(this.pushTextList, i);
        parcel.writeString(this.desc);
        parcel.writeString(this.title);
        parcel.writeInt(this.code);
    }

    public int describeContents() {
        return 0;
    }

    public GiftType() {
    }

    private GiftType(Parcel parcel) {
        this.pushTextList = parcel.createTypedArray(SelectElement.CREATOR);
        this.desc = parcel.readString();
        this.title = parcel.readString();
        this.code = parcel.readInt();
    }
}
