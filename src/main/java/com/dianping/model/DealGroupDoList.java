/*
 * Holds six result-list values (recordCount, startIndex, nextStartIndex, an isEnd flag, emptyMsg
 * and queryID) and moves them between two formats. decode fills the public fields from an
 * Unarchiver stream. writeToParcel and the private constructor, reached through CREATOR, copy the
 * same six fields to and from an Android Parcel, and the write and read orders must stay
 * identical. DECODER lets other decoders create instances by key.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupDoList extends ResultList
{
    public static final DecodingFactory<DealGroupDoList> DECODER = new DecodingFactory<DealGroupDoList>()
    {
        public DealGroupDoList[] createArray(int size)
        {
            return new DealGroupDoList[size];
        }

        public DealGroupDoList createInstance(int type)
        {
            // Only key 29415 produces an instance, and any other key returns null; the new object
            // stays empty until decode fills it.
            return (type == 29415) ? new DealGroupDoList() : null;
        }
    };
    
    public static final Parcelable.Creator<DealGroupDoList> CREATOR = new Parcelable.Creator<DealGroupDoList>()
    {
        public DealGroupDoList createFromParcel(Parcel parcel)
        {
            return new DealGroupDoList(parcel);
        }

        public DealGroupDoList[] newArray(int size)
        {
            return new DealGroupDoList[size];
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException
    {
        // Reads key and value pairs until readMemberHash16 returns zero or a negative number; any
        // field whose key never appears keeps its default of 0, false or null.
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
                this.isEnd = decoder.readBoolean();
                break;
            case 42085:
                this.emptyMsg = decoder.readString();
                break;
            default:
                // The value of an unknown key is skipped, so the next readMemberHash16 starts at
                // the following key instead of inside an unread value.
                decoder.skipAnyObject();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.recordCount);
        parcel.writeInt(this.startIndex);
        // The boolean travels as an int: true becomes 1 and false becomes 0, matching the == 1
        // test in the Parcel constructor.
        parcel.writeInt((this.isEnd) ? 1 : 0);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeString(this.emptyMsg);
        parcel.writeString(this.queryID);
    }

    public int describeContents()
    {
        return 0;
    }
    
    public DealGroupDoList() {}

    private DealGroupDoList(Parcel parcel) {
        // Reads the fields in exactly the order writeToParcel wrote them; a Parcel has no field
        // names, so swapping two lines on either side would load, for example, startIndex into
        // recordCount.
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
