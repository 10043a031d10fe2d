/*
 * Reads a record of seven strings and two ints from a keyed Unarchiver stream and moves the same
 * fields through an Android Parcel. DECODER creates a blank instance only for its one type code,
 * and decode fills each field as its key arrives. writeToParcel and the private Parcel constructor
 * copy all nine fields in one fixed order. Decoding does not depend on key order because each key
 * picks its field, while the Parcel form depends only on position.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CooperationArtisanInfo implements Parcelable, Decoding {

    public static final DecodingFactory<CooperationArtisanInfo> DECODER = new DecodingFactory<CooperationArtisanInfo>() {

        @Override
        public CooperationArtisanInfo[] createArray(int size) {
            return new CooperationArtisanInfo[size];
        }

        @Override
        public CooperationArtisanInfo createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 4477) {
                return new CooperationArtisanInfo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CooperationArtisanInfo> CREATOR = new Parcelable.Creator<CooperationArtisanInfo>() {

        @Override
        public CooperationArtisanInfo createFromParcel(Parcel source) {
            return new CooperationArtisanInfo(source);
        }

        @Override
        public CooperationArtisanInfo[] newArray(int size) {
            return new CooperationArtisanInfo[size];
        }
    };
    public String artisanDetailUrl;
    public String dealPrice;
    public String merchantPrice;
    public String artisanPrice;
    public String mobilePhone;
    public int receiveOrderCount;
    public String avatar;
    public String artisanName;
    public int worksCount;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // The loop stops at the first key that is zero or less. Fields whose keys never arrive
            // keep their defaults: null for the strings, 0 for receiveOrderCount and worksCount. A
            // repeated key overwrites the earlier value.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 14898:
                    artisanDetailUrl = unarchiver.readString();
                    break;
                case 28046:
                    mobilePhone = unarchiver.readString();
                    break;
                case 30601:
                    worksCount = unarchiver.readInt();
                    break;
                case 44568:
                    merchantPrice = unarchiver.readString();
                    break;
                case 47105:
                    receiveOrderCount = unarchiver.readInt();
                    break;
                case 55534:
                    avatar = unarchiver.readString();
                    break;
                case 57612:
                    artisanName = unarchiver.readString();
                    break;
                case 59599:
                    artisanPrice = unarchiver.readString();
                    break;
                case 60981:
                    dealPrice = unarchiver.readString();
                    break;
                // Keys not matched above go to skipAnyObject and assign nothing, so unknown
                // members leave every field as it was.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the private constructor, field for
        // field. Swapping two string writes on one side only raises no error but puts, for
        // example, dealPrice into merchantPrice. Swapping a string and an int misaligns every slot
        // that follows.
        out.writeString(artisanDetailUrl);
        out.writeString(dealPrice);
        out.writeString(merchantPrice);
        out.writeString(artisanPrice);
        out.writeString(mobilePhone);
        out.writeInt(receiveOrderCount);
        out.writeString(avatar);
        out.writeString(artisanName);
        out.writeInt(worksCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CooperationArtisanInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: five strings, receiveOrderCount, two more
     * strings, then worksCount.
     */
    private CooperationArtisanInfo(Parcel in) {
        artisanDetailUrl = in.readString();
        dealPrice = in.readString();
        merchantPrice = in.readString();
        artisanPrice = in.readString();
        mobilePhone = in.readString();
        receiveOrderCount = in.readInt();
        avatar = in.readString();
        artisanName = in.readString();
        worksCount = in.readInt();
    }
}
