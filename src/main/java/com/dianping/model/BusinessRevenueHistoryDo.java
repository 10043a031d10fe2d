/*
 * Holds one revenue history entry, a date and a consumed amount, both as strings. decode fills
 * them from key-tagged archive members. The Parcel form writes consumeAmount and then date, which
 * the private constructor reads back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BusinessRevenueHistoryDo implements Parcelable, Decoding {

    public static final DecodingFactory<BusinessRevenueHistoryDo> DECODER = new DecodingFactory<BusinessRevenueHistoryDo>() {

        @Override
        public BusinessRevenueHistoryDo[] createArray(int size) {
            return (new BusinessRevenueHistoryDo[size]);
        }

        
        @Override
        public BusinessRevenueHistoryDo createInstance(int type) {
            // Only type 18514 creates an instance; other types return null.
            switch (type) {
            case 18514:
                return new BusinessRevenueHistoryDo();
            default:
                return null;
            }
        }
    };
    /**
     * Stored as text exactly as decoded; no numeric parsing or formatting is done here.
     */
    public String consumeAmount;
    /**
     * 日期
     */
    public String date;
    public static final Parcelable.Creator<BusinessRevenueHistoryDo> CREATOR = new Parcelable.Creator<BusinessRevenueHistoryDo>() {

        
        @Override
        public BusinessRevenueHistoryDo[] newArray(int size) {
            return (new BusinessRevenueHistoryDo[size]);
        }

        
        @Override
        public BusinessRevenueHistoryDo createFromParcel(Parcel source) {
            return new BusinessRevenueHistoryDo(source);
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // The loop ends on a key of zero or less; the value of any other unknown key is
            // skipped.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
            case 45307:
                consumeAmount = decoder.readString();
                break;
            case 25582:
                date = decoder.readString();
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
     * The order must stay consumeAmount then date to match the Parcel constructor; swapping it
     * would swap the two values on reading.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(consumeAmount);
        out.writeString(date);
    }


    public BusinessRevenueHistoryDo() {
    }

    private BusinessRevenueHistoryDo(Parcel in) {
        this.consumeAmount = in.readString();
        this.date = in.readString();
    }

}
