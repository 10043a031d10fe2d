/*
 * Holds one shop entry that is either decoded from the archive stream or moved between Android
 * components as a Parcelable. DECODER builds an empty instance for one type code, and the
 * unarchiver then calls decode to fill the fields by member hash. CREATOR and writeToParcel carry
 * the same eight fields through a Parcel in one fixed order, which the private constructor reads
 * back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MPShop implements Parcelable, Decoding {
    public static final DecodingFactory<MPShop> DECODER = new DecodingFactory<MPShop>() {
        @Override
        public MPShop[] createArray(int size) {
            return new MPShop[size];
        }

        @Override
        public MPShop createInstance(int type) {
            // Only this one type code yields an instance. Any other code returns null, and the
            // caller must handle that.
            if (type == 18634) {
                return new MPShop();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MPShop> CREATOR = new Parcelable.Creator<MPShop>() {
        @Override
        public MPShop[] newArray(int size) {
            return new MPShop[size];
        }

        @Override
        public MPShop createFromParcel(Parcel source) {
            return new MPShop(source);
        }
    };

    public String           mainRegionName;
    public String           mainCategoryName;
    public String           distance;
    public String           score;
    public String           address;
    public String           branchName;
    public String           shopName;
    public int              shopId;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Members can arrive in any order, and any of them may be absent. An absent member leaves
        // its field at the current value, which is null or 0 on a fresh instance. A hash of zero
        // or below ends the object.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 11524:
                this.address = arg.readString();
                break;
            case 11651:
                this.shopName = arg.readString();
                break;
            case 19122:
                this.score = arg.readString();
                break;
            case 26623:
                this.mainRegionName = arg.readString();
                break;
            case 31070:
                this.shopId = arg.readInt();
                break;
            case 34843:
                this.branchName = arg.readString();
                break;
            case 58654:
                this.distance = arg.readString();
                break;
            case 58709:
                this.mainCategoryName = arg.readString();
                break;
            // Unknown hashes are skipped whole with skipAnyObject so the reader stays aligned with
            // the next member. Without this skip, the next read would start in the middle of a
            // value.
            default:
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * This write order must match the read order in the private constructor exactly, because
     * Parcel values carry no names. Reordering only one side shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mainRegionName);
        out.writeString(this.mainCategoryName);
        out.writeString(this.distance);
        out.writeString(this.score);
        out.writeString(this.address);
        out.writeString(this.branchName);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public MPShop() {
    }

    private MPShop(Parcel in) {
        this.mainRegionName = in.readString();
        this.mainCategoryName = in.readString();
        this.distance = in.readString();
        this.score = in.readString();
        this.address = in.readString();
        this.branchName = in.readString();
        this.shopName = in.readString();
        this.shopId = in.readInt();
    }
}
