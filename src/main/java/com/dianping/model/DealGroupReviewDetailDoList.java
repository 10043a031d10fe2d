/*
 * Holds six result-list values: recordCount, startIndex, nextStartIndex, an isEnd flag, emptyMsg
 * and queryID. decode fills them from an Unarchiver. writeToParcel and the private constructor
 * behind CREATOR copy them to and from an Android Parcel in one fixed order. The decode, Parcel
 * and field code matches DealGroupDoList line for line, and only the DECODER key differs.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupReviewDetailDoList extends ResultList
{
    public static final DecodingFactory<DealGroupReviewDetailDoList> DECODER = new DecodingFactory<DealGroupReviewDetailDoList>()
    {
        public DealGroupReviewDetailDoList[] createArray(int size)
        {
            return new DealGroupReviewDetailDoList[size];
        }

        public DealGroupReviewDetailDoList createInstance(int type)
        {
            // Only key 13443 yields an instance, and any other key returns null; the new instance
            // stays empty until decode runs.
            return (type == 13443) ? new DealGroupReviewDetailDoList() : null;
        }
    };
    
    public static final Parcelable.Creator<DealGroupReviewDetailDoList> CREATOR = new Parcelable.Creator<DealGroupReviewDetailDoList>()
    {
        public DealGroupReviewDetailDoList createFromParcel(Parcel parcel)
        {
            return new DealGroupReviewDetailDoList(parcel);
        }

        public DealGroupReviewDetailDoList[] newArray(int size)
        {
            return new DealGroupReviewDetailDoList[size];
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException
    {
        // Loops until readMemberHash16 returns zero or a negative number; fields whose keys never
        // arrive keep 0, false or null.
        while (true)
        {
            int type = decoder.readMemberHash16();
            if (type <= 0)
                break;
            switch (type)
            {
            case 6013:
                this.recordCount = decoder.readInt();
                break;
            case 22275:
                this.nextStartIndex = decoder.readInt();
                break;
            case 43620:
                this.startIndex = decoder.readInt();
                break;
            case 11655:
                this.queryID = decoder.readString();
                break;
            case 3851:
                // isEnd is read as a boolean from the stream but stored as an int in a Parcel.
                this.isEnd = decoder.readBoolean();
                break;
            case 42085:
                this.emptyMsg = decoder.readString();
                break;
            default:
                // Skips the value of an unknown key so that the next read lands on a key.
                decoder.skipAnyObject();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.recordCount);
        parcel.writeInt(this.startIndex);
        // true is written as 1 and false as 0; the constructor treats only 1 as true, so any other
        // int read back gives false.
        parcel.writeInt((this.isEnd) ? 1 : 0);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeString(this.emptyMsg);
        parcel.writeString(this.queryID);
    }

    public int describeContents()
    {
        return 0;
    }
    
    public DealGroupReviewDetailDoList() {}

    private DealGroupReviewDetailDoList(Parcel parcel)
    {
        // Reads in the same order that writeToParcel writes. Parcel data carries no names, so a
        // mismatch would not fail; it would assign values to the wrong fields.
        this.recordCount = parcel.readInt();
        this.startIndex = parcel.readInt();
        this.isEnd = (parcel.readInt() == 1);
        this.nextStartIndex = parcel.readInt();
        this.emptyMsg = parcel.readString();
        this.queryID = parcel.readString();
    }
    
    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String emptyMsg;
    public String queryID;
    
}
