/*
 * Represents one deal group for display (name, price text, image link, time strings and id),
 * decoded from the archive stream or carried in a Parcel. DECODER gives a blank object for one
 * type code. decode fills the seven fields by member hash, in whatever order the stream sends
 * them. writeToParcel and the private constructor use a single fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketDealGroupDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketDealGroupDo> DECODER = new DecodingFactory<MarketDealGroupDo>() {
        @Override
        public MarketDealGroupDo[] createArray(int size) {
            return new MarketDealGroupDo[size];
        }

        @Override
        public MarketDealGroupDo createInstance(int type) {
            // Any other type code yields null.
            if (type == 56115) {
                return new MarketDealGroupDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MarketDealGroupDo> CREATOR = new Parcelable.Creator<MarketDealGroupDo>() {
        @Override
        public MarketDealGroupDo[] newArray(int size) {
            return new MarketDealGroupDo[size];
        }

        @Override
        public MarketDealGroupDo createFromParcel(Parcel source) {
            return new MarketDealGroupDo(source);
        }
    };

    public String           picUrl;
    public String           receiptEndTime;
    public String           salesEndTime;
    public String           beginTime;
    public String           price;
    public String           displayDealGroupName;
    public int              dealGroupId;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Loops until readMemberHash16 returns zero or below. A field whose hash never appears
        // keeps null or 0.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 9075:
                // The time fields are kept as raw strings. Nothing here parses or checks them, so
                // callers must do any date handling.
                this.salesEndTime = arg.readString();
                break;
            case 11740:
                this.picUrl = arg.readString();
                break;
            case 27856:
                this.displayDealGroupName = arg.readString();
                break;
            case 28306:
                this.dealGroupId = arg.readInt();
                break;
            case 48445:
                this.receiptEndTime = arg.readString();
                break;
            case 50613:
                this.price = arg.readString();
                break;
            case 54665:
                this.beginTime = arg.readString();
                break;
            default:
                // Unmapped members are read and discarded so decoding can continue past them.
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * Writes six strings and then the int id. The private constructor reads them in this exact
     * sequence, and any mismatch would shift string values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.picUrl);
        out.writeString(this.receiptEndTime);
        out.writeString(this.salesEndTime);
        out.writeString(this.beginTime);
        out.writeString(this.price);
        out.writeString(this.displayDealGroupName);
        out.writeInt(this.dealGroupId);
    }

    public int describeContents() {
        return 0;
    }

    public MarketDealGroupDo() {
    }

    private MarketDealGroupDo(Parcel in) {
        this.picUrl = in.readString();
        this.receiptEndTime = in.readString();
        this.salesEndTime = in.readString();
        this.beginTime = in.readString();
        this.price = in.readString();
        this.displayDealGroupName = in.readString();
        this.dealGroupId = in.readInt();
    }
}
