/*
 * Holds one item's figures (rates, totals, prices, name and id as strings, plus three int values)
 * and fills them from an archive stream or an Android Parcel. decode matches each incoming member
 * hash to a field and skips any hash it does not know. writeToParcel and the private constructor
 * share one fixed field order, which is the whole Parcel contract between them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeProjectItemDo implements Parcelable, Decoding {
    public static final DecodingFactory<ConsumeProjectItemDo> DECODER = new DecodingFactory<ConsumeProjectItemDo>() {
        @Override
        public ConsumeProjectItemDo[] createArray(int size) {
            return new ConsumeProjectItemDo[size];
        }

        @Override
        public ConsumeProjectItemDo createInstance(int classType) {
            // Any hash other than the one checked here gives null, so an instance is only made for
            // this record's class hash.
            switch (classType) {
                case 0x4b00:
                    return new ConsumeProjectItemDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeProjectItemDo> CREATOR = new Parcelable.Creator<ConsumeProjectItemDo>() {
        @Override
        public ConsumeProjectItemDo createFromParcel(Parcel in) {
            return new ConsumeProjectItemDo(in);
        }

        @Override
        public ConsumeProjectItemDo[] newArray(int size) {
            return new ConsumeProjectItemDo[size];
        }
    };
    public String purchaseRate;
    public String totalView;
    public String totalConsume;
    public String yesterdayConsume;
    /**
     * Unlike the string fields, these three ints cannot be null. When the archive leaves them out
     * they stay 0, and a Parcel round trip keeps that 0.
     */
    public int isOnline;
    public int type;
    public int onlineDays;
    public String originalPrice;
    public String price;
    public String dealGroupName;
    public String dealGroupId;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Each pass reads one member hash and then the value that belongs to it. Because matching
        // goes by hash, the order of the cases below has no effect and the sender may emit members
        // in any order.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            // A hash of zero or less marks the end of this object, and the method returns with
            // whatever fields were set so far.
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 0x32e3:
                    this.totalView = unarchiver.readString();
                    break;
                case 0x640b:
                    this.yesterdayConsume = unarchiver.readString();
                    break;
                case 0xcb89:
                    this.onlineDays = unarchiver.readInt();
                    break;
                case 0x7c03:
                    this.originalPrice = unarchiver.readString();
                    break;
                case 0x6e92:
                    this.dealGroupId = unarchiver.readString();
                    break;
                case 0xc5b5:
                    this.price = unarchiver.readString();
                    break;
                case 0x2a7f:
                    this.purchaseRate = unarchiver.readString();
                    break;
                case 0xfbaf:
                    this.totalConsume = unarchiver.readString();
                    break;
                case 0x372:
                    this.type = unarchiver.readInt();
                    break;
                case 0xe6ec:
                    this.dealGroupName = unarchiver.readString();
                    break;
                case 0xe38f:
                    this.isOnline = unarchiver.readInt();
                    break;
                // Skipping the value of an unknown key keeps the stream aligned for the members
                // that follow.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The layout is four strings, three ints (isOnline, type, onlineDays) and four strings.
        // For example, adding a field only here would make the constructor read price from
        // originalPrice's slot and leave dealGroupId with the wrong value.
        out.writeString(this.purchaseRate);
        out.writeString(this.totalView);
        out.writeString(this.totalConsume);
        out.writeString(this.yesterdayConsume);
        out.writeInt(this.isOnline);
        out.writeInt(this.type);
        out.writeInt(this.onlineDays);
        out.writeString(this.originalPrice);
        out.writeString(this.price);
        out.writeString(this.dealGroupName);
        out.writeString(this.dealGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectItemDo() {
    }

    /**
     * Reads the eleven values in the exact order writeToParcel wrote them. Only CREATOR calls it.
     */
    private ConsumeProjectItemDo(Parcel in) {
        this.purchaseRate = in.readString();
        this.totalView = in.readString();
        this.totalConsume = in.readString();
        this.yesterdayConsume = in.readString();
        this.isOnline = in.readInt();
        this.type = in.readInt();
        this.onlineDays = in.readInt();
        this.originalPrice = in.readString();
        this.price = in.readString();
        this.dealGroupName = in.readString();
        this.dealGroupId = in.readString();
    }
}
