/*
 * Describes a promotion type as a numeric code with a title and a description. DECODER creates an
 * empty instance for token 31842, and decode fills it from keyed members. The Parcel form writes
 * desc, title and code in that order for the private constructor to read back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 活动类型
 */
public class PromotionType implements Parcelable, Decoding {
    public static final DecodingFactory<PromotionType> DECODER = new DecodingFactory<PromotionType>() {
        public PromotionType[] createArray(int size) {
            return new PromotionType[size];
        }

        public PromotionType createInstance(int token) {
            if (token == 31842) {
                return new PromotionType();
            }
            return null;
        }
    };
    public static final Creator<PromotionType> CREATOR = new Creator<PromotionType>() {
        public PromotionType createFromParcel(Parcel parcel) {
            return new PromotionType(parcel);
        }

        public PromotionType[] newArray(int size) {
            return new PromotionType[size];
        }
    };
    public String desc;
    public int code;
    public String title;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            // A non-positive key ends the object; absent members stay null or 0.
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 8749:
                    this.code = unarchiver.readInt();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                case 29329:
                    this.desc = unarchiver.readString();
                    break;
                default:
                    // Values under keys other than the three above are skipped, so the next key is
                    // read in line.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.desc);
        parcel.writeString(this.title);
        parcel.writeInt(this.code);
    }

    public int describeContents() {
        return 0;
    }

    private PromotionType(Parcel parcel) {
        // Must mirror writeToParcel: two strings, then the int. Reading in any other order would
        // put wrong values into the fields.
        this.desc = parcel.readString();
        this.title = parcel.readString();
        this.code = parcel.readInt();
    }

    public PromotionType() {
    }
}
