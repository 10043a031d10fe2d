/*
 * Holds one accurate-marketing solution record: status code and text, gift details, user group and
 * experience descriptions, and start and end times kept as strings. decode picks each of its
 * fourteen fields out of a hash-keyed archive in whatever order they arrive. writeToParcel and the
 * private Parcel constructor move the fields through a Parcel in one fixed order. Those two Parcel
 * methods have to change together whenever a field is added or moved.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccuSolutionDo implements Parcelable, Decoding {

    public static final DecodingFactory<AccuSolutionDo> DECODER = new DecodingFactory<AccuSolutionDo>() {
        public AccuSolutionDo[] createArray(int size) {
            return new AccuSolutionDo[size];
        }

        public AccuSolutionDo createInstance(int hash16) {
            return hash16 == 0xf6ee ? new AccuSolutionDo() : null;
        }
    };

    public static final Parcelable.Creator<AccuSolutionDo> CREATOR = new Parcelable.Creator<AccuSolutionDo>() {
        public AccuSolutionDo createFromParcel(Parcel in) {
            return new AccuSolutionDo(in);
        }

        public AccuSolutionDo[] newArray(int size) {
            return new AccuSolutionDo[size];
        }
    };

    /**
     * Reads members by their 16-bit hash until the end marker; unknown members are skipped.
     *
     * @param u the archive to read from
     * @throws ArchiveException if the archive cannot be read
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int index = u.readMemberHash16();
            // A zero or negative hash ends the object, and any field not seen before then keeps
            // its default: 0 for ints and null for strings.
            if (index <= 0)
                break;
            switch (index) {
                case 21966:
                    visitorNum = u.readString();
                    break;
                case 16080:
                    userDisplayType = u.readInt();
                    break;
                case 21038:
                    discountAmount = u.readString();
                    break;
                case 36560:
                    giftType = u.readInt();
                    break;
                case 50758:
                    userGroupDesc = u.readString();
                    break;
                case 11442:
                    userExpDesc = u.readString();
                    break;
                // endTime and startime are read as plain strings, so no date parsing or checking
                // happens here.
                case 324:
                    endTime = u.readString();
                    break;
                case 57236:
                    sceneName = u.readString();
                    break;
                case 38284:
                    giftName = u.readString();
                    break;
                case 50354:
                    statusStr = u.readString();
                    break;
                case 10272:
                    status = u.readInt();
                    break;
                // canBeCanceled is read as an int rather than a boolean, so values other than 0
                // and 1 pass through unchanged.
                case 52893:
                    canBeCanceled = u.readInt();
                    break;
                case 5736:
                    startime = u.readString();
                    break;
                case 33043:
                    marketSolutionId = u.readInt();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Writes all fourteen fields with strings and ints interleaved; the Parcel constructor must
     * read the same types in the same sequence, or every later field is read from the wrong bytes.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(visitorNum);
        out.writeInt(userDisplayType);
        out.writeString(discountAmount);
        out.writeInt(giftType);
        out.writeString(userGroupDesc);
        out.writeString(userExpDesc);
        out.writeString(endTime);
        out.writeString(sceneName);
        out.writeString(giftName);
        out.writeString(statusStr);
        out.writeInt(status);
        out.writeInt(canBeCanceled);
        out.writeString(startime);
        out.writeInt(marketSolutionId);
    }

    public int describeContents() {
        return 0;
    }

    public String visitorNum;
    public int userDisplayType;
    public String discountAmount;
    public int giftType;
    public String userGroupDesc;
    public String userExpDesc;
    public String endTime;
    public String sceneName;
    public String giftName;
    public String statusStr;
    /**
     * status holds a numeric code and statusStr a separate text; decode sets each from its own
     * member, so nothing here keeps the two consistent.
     */
    public int status;
    public int canBeCanceled;
    public String startime;
    public int marketSolutionId;

    public AccuSolutionDo() {
    }

    /**
     * Mirrors writeToParcel step by step, from visitorNum first to marketSolutionId last; an int
     * read where a string was written would shift every field after it.
     */
    private AccuSolutionDo(Parcel in) {
        visitorNum = in.readString();
        userDisplayType = in.readInt();
        discountAmount = in.readString();
        giftType = in.readInt();
        userGroupDesc = in.readString();
        userExpDesc = in.readString();
        endTime = in.readString();
        sceneName = in.readString();
        giftName = in.readString();
        statusStr = in.readString();
        status = in.readInt();
        canBeCanceled = in.readInt();
        startime = in.readString();
        marketSolutionId = in.readInt();
    }
}
