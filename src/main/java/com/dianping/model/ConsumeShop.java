/*
 * Holds one shop entry with an int id, an int consumed count, a shop name and a branch name,
 * filled from an archive stream or an Android Parcel. decode keeps reading member hashes until one
 * is zero or less, and skips values it does not know. The Parcel form writes and reads the four
 * fields in one shared order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeShop implements Parcelable, Decoding {
    public static final DecodingFactory<ConsumeShop> DECODER = new DecodingFactory<ConsumeShop>() {
        @Override
        public ConsumeShop[] createArray(int size) {
            return new ConsumeShop[size];
        }

        @Override
        public ConsumeShop createInstance(int classType) {
            switch (classType) {
                // A class hash other than this one gives null.
                case 0xa4c3:
                    return new ConsumeShop();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeShop> CREATOR = new Parcelable.Creator<ConsumeShop>() {
        @Override
        public ConsumeShop createFromParcel(Parcel in) {
            return new ConsumeShop(in);
        }

        @Override
        public ConsumeShop[] newArray(int size) {
            return new ConsumeShop[size];
        }
    };
    /**
     * The two int fields default to 0 and the two strings to null when their keys are absent from
     * the archive.
     */
    public int shopId;
    public int consumedNum;
    public String shopName;
    public String branchName;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            // Case order has no effect; each member is matched by its hash alone.
            switch (memberId) {
                case 0xde66:
                    this.consumedNum = unarchiver.readInt();
                    break;
                case 0x2d83:
                    this.shopName = unarchiver.readString();
                    break;
                case 0x795e:
                    this.shopId = unarchiver.readInt();
                    break;
                case 0x881b:
                    this.branchName = unarchiver.readString();
                    break;
                // Skipping an unknown value keeps the next readMemberHash16 on a member boundary.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel order (consumedNum, branchName, shopName, shopId) differs from the
        // declaration order. Only agreement with the constructor matters.
        out.writeInt(this.consumedNum);
        out.writeString(this.branchName);
        out.writeString(this.shopName);
        out.writeInt(this.shopId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeShop() {
    }

    /**
     * Mirrors writeToParcel's order: int, string, string, int.
     */
    private ConsumeShop(Parcel in) {
        this.consumedNum = in.readInt();
        this.branchName = in.readString();
        this.shopName = in.readString();
        this.shopId = in.readInt();
    }
}
