/*
 * Holds one merchant banner record that can be filled from the archive format or carried between
 * Android components in a Parcel. DECODER creates an instance only for type id 3266, and decode
 * then fills the fields member by member. CREATOR and the private Parcel constructor rebuild an
 * instance from the exact value sequence that writeToParcel emits, so those two must change
 * together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 商户后台banner数据结构
 */
public class MerchantBanner extends Banner {
    public static final DecodingFactory<MerchantBanner> DECODER = new DecodingFactory<MerchantBanner>() {
        public MerchantBanner[] createArray(int size) {
            return new MerchantBanner[size];
        }

        // Any other type id gives null, so callers of this factory get no instance for it.
        public MerchantBanner createInstance(int type) {
            if (type == 3266)
                return new MerchantBanner();
            return null;
        }
    };

    public int activityId;
    public boolean galog;
    public String uniqueID;
    public String feedback;
    public int iD;
    public String image;
    public String url;

    public void decode(Unarchiver in) throws ArchiveException {
        int memberId;
        // Reads 16-bit member hashes until one is not positive, which ends the object. Members
        // missing from the input leave their fields at the values they already hold: zero, false
        // or null for a new instance.
        while ((memberId = in.readMemberHash16()) > 0) {
            switch (memberId) {
                case 17436: {
                    this.galog = in.readBoolean();
                    break;
                }
                case 47061: {
                    this.feedback = in.readString();
                    break;
                }
                case 2331: {
                    this.iD = in.readInt();
                    break;
                }
                case 48396: {
                    this.image = in.readString();
                    break;
                }
                case 19790: {
                    this.url = in.readString();
                    break;
                }
                case 41031: {
                    this.activityId = in.readInt();
                    break;
                }
                case 47745: {
                    this.uniqueID = in.readString();
                    break;
                }
                // An unknown hash still has a value in the stream, so that value is skipped to
                // leave the reader on the next hash.
                default: {
                    in.skipAnyObject();
                }
            }
        }
    }

    public static final Parcelable.Creator<MerchantBanner> CREATOR = new Parcelable.Creator<MerchantBanner>() {
        public MerchantBanner createFromParcel(Parcel in) {
            return new MerchantBanner(in);
        }

        public MerchantBanner[] newArray(int size) {
            return new MerchantBanner[size];
        }
    };


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        // The boolean goes out as an int, 1 or 0, and the constructor below reads only 1 back as
        // true.
        dest.writeInt(this.galog ? 1 : 0);
        dest.writeString(this.uniqueID);
        dest.writeString(this.feedback);
        dest.writeInt(this.iD);
        dest.writeString(this.image);
        dest.writeString(this.url);
    }

    public MerchantBanner() {
    }

    /**
     * Parcel values carry no names, so this order must match writeToParcel field for field; moving
     * one read shifts every value after it.
     */
    private MerchantBanner(Parcel in) {
        this.activityId = in.readInt();
        this.galog = in.readInt() == 1;
        this.uniqueID = in.readString();
        this.feedback = in.readString();
        this.iD = in.readInt();
        this.image = in.readString();
        this.url = in.readString();
    }
}
