/*
 * Holds sale figures for one deal group: dealGroupId and dealGroupName, price, discountInfo and
 * two consume amounts as strings, plus the integers totalScanQuantity, onlineDays, isOnline and
 * type. decode fills fields by member key from an Unarchiver, and DealGroupSaleDoList.decode uses
 * DECODER to build arrays of these. writeToParcel and the private constructor carry all ten fields
 * across a Parcel in one shared order, from type to dealGroupId. Amounts and price stay strings
 * the whole way, so nothing here parses or rounds numbers.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupSaleDo implements Parcelable, Decoding {
    public static final DecodingFactory<DealGroupSaleDo> DECODER = new DecodingFactory<DealGroupSaleDo>() {
        public DealGroupSaleDo[] createArray(int size) {
            return new DealGroupSaleDo[size];
        }

        public DealGroupSaleDo createInstance(int type) {
            // Returns null for any type code but this one.
            return 27288 == type ? new DealGroupSaleDo() : null;
        }
    };
    public static final Creator<DealGroupSaleDo> CREATOR = new Creator<DealGroupSaleDo>() {
        public DealGroupSaleDo createFromParcel(Parcel source) {
            return new DealGroupSaleDo(source);
        }

        public DealGroupSaleDo[] newArray(int size) {
            return new DealGroupSaleDo[size];
        }
    };
    public String consumeAmount;
    public int dealGroupId;
    public String dealGroupName;
    public String discountInfo;
    public int isOnline;
    public int onlineDays;
    public String price;
    public int totalScanQuantity;
    public String totalConsumeAmount;
    public int type;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // The same loop as in the other models: a key of zero or less ends decoding. The keys
            // used here for dealGroupId and price are the same ones DealGroupReviewStatisticsDo
            // uses for its fields of those names.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 882:
                    this.type = decoder.readInt();
                    break;
                case 7089:
                    this.totalConsumeAmount = decoder.readString();
                    break;
                case 10796:
                    this.totalScanQuantity = decoder.readInt();
                    break;
                case 13095:
                    this.discountInfo = decoder.readString();
                    break;
                case 28306:
                    this.dealGroupId = decoder.readInt();
                    break;
                case 45307:
                    this.consumeAmount = decoder.readString();
                    break;
                case 50613:
                    this.price = decoder.readString();
                    break;
                case 52105:
                    this.onlineDays = decoder.readInt();
                    break;
                case 58255:
                    this.isOnline = decoder.readInt();
                    break;
                case 59116:
                    this.dealGroupName = decoder.readString();
                    break;
                default:
                    // The value behind an unrecognised key is consumed so the next key read stays
                    // aligned.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Ints and strings are interleaved, so this sequence must match the constructor line for line.
     * A swap between two strings would not fail; it would quietly move text into the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.discountInfo);
        dest.writeString(this.price);
        // isOnline is an int, not a boolean, so whatever integer the archive sent survives the
        // Parcel round trip unchanged, not only 0 or 1.
        dest.writeInt(this.isOnline);
        dest.writeInt(this.onlineDays);
        dest.writeInt(this.totalScanQuantity);
        dest.writeString(this.totalConsumeAmount);
        dest.writeString(this.consumeAmount);
        dest.writeString(this.dealGroupName);
        dest.writeInt(this.dealGroupId);
    }

    public DealGroupSaleDo() {}

    /**
     * Mirrors writeToParcel exactly, reading type first and dealGroupId last.
     */
    private DealGroupSaleDo(Parcel source) {
        this.type = source.readInt();
        this.discountInfo = source.readString();
        this.price = source.readString();
        this.isOnline = source.readInt();
        this.onlineDays = source.readInt();
        this.totalScanQuantity = source.readInt();
        this.totalConsumeAmount = source.readString();
        this.consumeAmount = source.readString();
        this.dealGroupName = source.readString();
        this.dealGroupId = source.readInt();
    }
}
