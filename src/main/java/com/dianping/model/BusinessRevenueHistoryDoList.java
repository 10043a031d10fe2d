/*
 * Holds a list of revenue history entries and fills it either from the archive stream or from an
 * Android Parcel. DECODER builds an instance only for its one accepted token, and decode then
 * reads members until the stream signals the end. CREATOR and writeToParcel carry the same array
 * across a Parcel through BusinessRevenueHistoryDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BusinessRevenueHistoryDoList implements  Parcelable, Decoding {

    public static final DecodingFactory<BusinessRevenueHistoryDoList> DECODER = new DecodingFactory<BusinessRevenueHistoryDoList>() {
        @Override
        public BusinessRevenueHistoryDoList[] createArray(int size) {
            return (new BusinessRevenueHistoryDoList[size]);
        }

        @Override
        public BusinessRevenueHistoryDoList createInstance(int token) {
            // Any other token yields null, so callers get no instance for a token that does not
            // match.
            if (token == 35127) {
                return new BusinessRevenueHistoryDoList();
            } else {
                return null;
            }
        }

    };

    public static final Creator<BusinessRevenueHistoryDoList> CREATOR = new Creator<BusinessRevenueHistoryDoList>() {
        @Override
        public BusinessRevenueHistoryDoList createFromParcel(Parcel in) {
            return new BusinessRevenueHistoryDoList(in);
        }

        @Override
        public BusinessRevenueHistoryDoList[] newArray(int size) {
            return (new BusinessRevenueHistoryDoList[size]);
        }
    };

    /**
     * 历史收益明细列表
     */
    public BusinessRevenueHistoryDo[] list;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member keys until one is zero or negative. Key 9370 fills list, and every other
        // member goes to skipAnyObject so the loop moves on to the next key.
        while(true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                break;
            }
            switch(hash16) {
                case 9370: {
                    this.list = unarchiver.readArray(BusinessRevenueHistoryDo.DECODER);
                    break;
                }
                default: {
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.list, flags);
    }

    /**
     * Reads only the typed array, which matches the single write in writeToParcel.
     */
    private BusinessRevenueHistoryDoList(Parcel in) {
        super();
        this.list = in.createTypedArray(BusinessRevenueHistoryDo.CREATOR);
    }

    public BusinessRevenueHistoryDoList() {
    }
}
