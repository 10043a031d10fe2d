/*
 * Describes one ad picture: a rule id, a type code, image and jump links, and three time strings.
 * decode fills it from keyed stream members. The Parcel pair copies seven of the eight fields, and
 * the class also declares Serializable. DECODER and CREATOR are the entry points for Unarchiver
 * arrays and for Parcel rebuilds.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

import java.io.Serializable;

public class AdvertisementInfo implements Parcelable, Decoding, Serializable {
    public static final Parcelable.Creator<AdvertisementInfo> CREATOR = new Parcelable.Creator<AdvertisementInfo>() {
        public AdvertisementInfo createFromParcel(Parcel parcel) {
            return new AdvertisementInfo(parcel);
        }

        public AdvertisementInfo[] newArray(int size) {
            return new AdvertisementInfo[size];
        }
    };
    public static final DecodingFactory<AdvertisementInfo> DECODER = new DecodingFactory<AdvertisementInfo>() {
        public AdvertisementInfo[] createArray(int length) {
            return new AdvertisementInfo[length];
        }

        public AdvertisementInfo createInstance(int hash16) {
            if (hash16 == 40033) {
                return new AdvertisementInfo();
            }
            return null;
        }
    };
    public int adsType;
    public String beginTimeStamp;
    public String endTimeStamp;
    /**
     * Starts true on every new instance. Neither decode nor the Parcel pair touches it, so a
     * decoded or unparceled copy holds true unless code sets it afterward.
     */
    public boolean isPicAvailable = true;
    public String picSkipUrl;
    public String picUrl;
    public int ruleID;
    public String showTimeStamp;

    public AdvertisementInfo() {
    }

    /**
     * The read order mirrors writeToParcel: int, two strings, int, three strings. Field
     * initializers run before this body, so isPicAvailable is already true here.
     */
    private AdvertisementInfo(Parcel in) {
        this.ruleID = in.readInt();
        this.picUrl = in.readString();
        this.picSkipUrl = in.readString();
        this.adsType = in.readInt();
        this.showTimeStamp = in.readString();
        this.beginTimeStamp = in.readString();
        this.endTimeStamp = in.readString();
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // The loop ends on a key of zero or less. A repeated key overwrites the earlier value,
            // and keys not listed fall to skipAnyObject.
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 6325:
                    this.endTimeStamp = unarchiver.readString();
                    break;
                case 9340:
                    this.adsType = unarchiver.readInt();
                    break;
                case 11740:
                    // Key 11740 also fills picUrl in AdsInfo, so the same member code appears in
                    // both types.
                    this.picUrl = unarchiver.readString();
                    break;
                case 12199:
                    this.ruleID = unarchiver.readInt();
                    break;
                case 45234:
                    this.showTimeStamp = unarchiver.readString();
                    break;
                case 46528:
                    this.beginTimeStamp = unarchiver.readString();
                    break;
                case 57590:
                    this.picSkipUrl = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ruleID);
        out.writeString(this.picUrl);
        out.writeString(this.picSkipUrl);
        out.writeInt(this.adsType);
        out.writeString(this.showTimeStamp);
        out.writeString(this.beginTimeStamp);
        out.writeString(this.endTimeStamp);
    }

    public int describeContents() {
        return 0;
    }
}
