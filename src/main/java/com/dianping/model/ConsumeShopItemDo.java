/*
 * Holds one shop's summary row: total and yesterday consume strings, two int counts, the shop name
 * and a shop id kept as a string. It fills these from an archive stream by member hash or from an
 * Android Parcel in a fixed order. The decode loop, the writeToParcel method and the private
 * constructor each touch all six fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeShopItemDo implements Parcelable, Decoding {
    public static final DecodingFactory<ConsumeShopItemDo> DECODER = new DecodingFactory<ConsumeShopItemDo>() {
        @Override
        public ConsumeShopItemDo[] createArray(int size) {
            return new ConsumeShopItemDo[size];
        }

        @Override
        public ConsumeShopItemDo createInstance(int classType) {
            switch (classType) {
                // Any other class hash yields null.
                case 0xa8ea:
                    return new ConsumeShopItemDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeShopItemDo> CREATOR = new Parcelable.Creator<ConsumeShopItemDo>() {
        @Override
        public ConsumeShopItemDo createFromParcel(Parcel in) {
            return new ConsumeShopItemDo(in);
        }

        @Override
        public ConsumeShopItemDo[] newArray(int size) {
            return new ConsumeShopItemDo[size];
        }
    };
    public String totalConsume;
    public String yesterdayConsume;
    /**
     * These two ints default to 0 when the archive leaves them out.
     */
    public int onlineTuan;
    public int onlineHui;
    public String shopName;
    public String shopId;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hashes until one is zero or less; the position of each case does not matter
        // because matching goes by value.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 0x640b:
                    this.yesterdayConsume = unarchiver.readString();
                    break;
                case 0x7d6a:
                    this.onlineTuan = unarchiver.readInt();
                    break;
                case 0xefe3:
                    this.onlineHui = unarchiver.readInt();
                    break;
                case 0xfbaf:
                    this.totalConsume = unarchiver.readString();
                    break;
                case 0x2d83:
                    this.shopName = unarchiver.readString();
                    break;
                case 0x795e:
                    // In this type shopId is a String, so its member is read with readString.
                    this.shopId = unarchiver.readString();
                    break;
                // An unknown key's value is skipped whole to keep the reader aligned.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout is two strings, two ints and two strings. The private constructor must read
        // them back in this same sequence.
        out.writeString(this.totalConsume);
        out.writeString(this.yesterdayConsume);
        out.writeInt(this.onlineTuan);
        out.writeInt(this.onlineHui);
        out.writeString(this.shopName);
        out.writeString(this.shopId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeShopItemDo() {
    }

    /**
     * Reads the values in the order writeToParcel wrote them. Only CREATOR calls it.
     */
    private ConsumeShopItemDo(Parcel in) {
        this.totalConsume = in.readString();
        this.yesterdayConsume = in.readString();
        this.onlineTuan = in.readInt();
        this.onlineHui = in.readInt();
        this.shopName = in.readString();
        this.shopId = in.readString();
    }
}
