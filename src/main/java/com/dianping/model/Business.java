/*
 * Holds two flags, two links and an int type, filled from the archive by decode and passed through
 * a Parcel by position. writeToParcel and the private Parcel constructor share one fixed member
 * order, so the two must change together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class Business implements Parcelable, Decoding {

    public static final DecodingFactory<Business> DECODER = new DecodingFactory<Business>() {

        @Override
        public Business[] createArray(int size) {
            return (new Business[size]);
        }

        
        @Override
        public Business createInstance(int type) {
            // Only type 40095 yields an instance; others yield null.
            switch (type) {
            case 40095:
                return new Business();
            default:
                return null;
            }
        }
    };
    /**
     * 是否是商户
     */
    public boolean hasMerchant;
    /**
     * 是否支持团购
     */
    public boolean hasHui;
    /**
     * 点击后进入的页面链接
     */
    public String actionUrl;
    /**
     * 色块上的图标链接
     */
    public String picUrl;
    /**
     * Read under key 882 in decode and written last to the parcel.
     */
    public int type;
    public static final Parcelable.Creator<Business> CREATOR = new Parcelable.Creator<Business>() {

        
        @Override
        public Business[] newArray(int size) {
            return (new Business[size]);
        }

        
        @Override
        public Business createFromParcel(Parcel source) {
            return new Business(source);
        }
    };

    /**
     * Reads keyed members until a key of zero or less. The value of an unknown key is skipped, so
     * extra members do not stop decoding.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
            case 14458:
                actionUrl = decoder.readString();
                break;
            case 57026:
                hasMerchant = decoder.readBoolean();
                break;
            case 47179:
                hasHui = decoder.readBoolean();
                break;
            case 882:
                type = decoder.readInt();
                break;
            case 11740:
                picUrl = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }


    public int describeContents() {
        return 0;
    }


    /**
     * Booleans are stored as 1 or 0. The order hasMerchant, hasHui, actionUrl, picUrl, type must
     * equal the order the constructor reads.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(hasMerchant ? 1 : 0);
        out.writeInt(hasHui ? 1 : 0);
        out.writeString(actionUrl);
        out.writeString(picUrl);
        out.writeInt(type);
    }


    /**
     * Members keep Java defaults until decode assigns them.
     */
    public Business() {
    }

    /**
     * A read of 1 gives true and anything else false.
     */
    private Business(Parcel in) {
        this.hasMerchant = (in.readInt() == 1);
        this.hasHui = (in.readInt() == 1);
        this.actionUrl = in.readString();
        this.picUrl = in.readString();
        this.type = in.readInt();
    }

}
