/*
 * Carries display settings for one ad: text and image strings, two int codes and a show flag.
 * decode fills them from a stream of keyed members in whatever order they arrive. writeToParcel
 * and the private Parcel constructor copy the same seven fields in a fixed order of mixed strings
 * and ints. DECODER answers only its own type key, and CREATOR rebuilds instances from a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AdsInfo implements Parcelable, Decoding {
    public static final DecodingFactory<AdsInfo> DECODER = new DecodingFactory<AdsInfo>() {
        public AdsInfo[] createArray(int length) {
            return new AdsInfo[length];
        }

        public AdsInfo createInstance(int hash16) {
            if (hash16 == 3791) {
                return new AdsInfo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AdsInfo> CREATOR = new Parcelable.Creator<AdsInfo>() {
        public AdsInfo createFromParcel(Parcel parcel) {
            return new AdsInfo(parcel);
        }

        public AdsInfo[] newArray(int size) {
            return new AdsInfo[size];
        }
    };
    public String backgroundColour;
    public String buttonText;
    public int closeOperation;
    public boolean isShow;
    public String operationParam;
    public String picUrl;
    public int showType;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            // A key of zero or less closes the object. Fields whose key never arrives keep null, 0
            // or false.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 2439:
                    this.operationParam = unarchiver.readString();
                    break;
                case 8298:
                    this.isShow = unarchiver.readBoolean();
                    break;
                case 10995:
                    this.closeOperation = unarchiver.readInt();
                    break;
                case 11740:
                    this.picUrl = unarchiver.readString();
                    break;
                case 12465:
                    this.backgroundColour = unarchiver.readString();
                    break;
                case 24495:
                    this.buttonText = unarchiver.readString();
                    break;
                case 37983:
                    this.showType = unarchiver.readInt();
                    break;
                default:
                    // Skipping unknown members keeps the reader aligned, so keys this class does
                    // not list are passed over without error.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.operationParam);
        out.writeInt(this.closeOperation);
        out.writeString(this.backgroundColour);
        out.writeString(this.buttonText);
        out.writeString(this.picUrl);
        // isShow is carried as an int, 1 or 0, and the constructor reads it back as true only when
        // the value equals 1.
        out.writeInt(this.isShow ? 1 : 0);
        out.writeInt(this.showType);
    }

    public int describeContents() {
        return 0;
    }

    public AdsInfo() {
    }

    /**
     * Reads must follow writeToParcel exactly: string, int, three strings, the flag int, then int.
     * Swapping any two steps would misread every field after them.
     */
    private AdsInfo(Parcel in) {
        this.operationParam = in.readString();
        this.closeOperation = in.readInt();
        this.backgroundColour = in.readString();
        this.buttonText = in.readString();
        this.picUrl = in.readString();
        this.isShow = in.readInt() == 1;
        this.showType = in.readInt();
    }
}
