/*
 * Holds paging metadata for a result list: where the page starts, where the next one begins, the
 * total count, an end flag, a message for an empty result and a query id. It extends ResultList,
 * and the decode and Parcel methods shown here read and write the six fields declared in this
 * class. decode reads them from tagged Unarchiver members. writeToParcel and the private
 * constructor pass them through a Parcel in a shared fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonPairDoPageList extends ResultList {

    public static final DecodingFactory<CommonPairDoPageList> DECODER = new DecodingFactory<CommonPairDoPageList>() {
        @Override
        public CommonPairDoPageList[] createArray(int size) {
            return new CommonPairDoPageList[size];
        }

        @Override
        public CommonPairDoPageList createInstance(int memberHash16) {
            // Any other tag yields null.
            if (memberHash16 == 0x56c6)
                return new CommonPairDoPageList();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonPairDoPageList> CREATOR = new Parcelable.Creator<CommonPairDoPageList>() {
        @Override
        public CommonPairDoPageList createFromParcel(Parcel in) {
            return new CommonPairDoPageList(in);
        }
        @Override
        public CommonPairDoPageList[] newArray(int size) {
            return new CommonPairDoPageList[size];
        }
    };

    /**
    * 当前页开始坐标
    */
    public int startIndex;

    public int nextStartIndex;

    /**
    * 总记录数
    */
    public int recordCount;

    /**
    * 没有结果时展示的提示语
    */
    public String emptyMsg;

    public boolean isEnd;

    public String queryID;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Reads until a tag of zero or below; fields not sent keep their defaults, so a missing
        // end flag stays false and missing counts stay 0.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0xaa64: // startIndex
            {
                startIndex = in.readInt();
                break;
            }
            // The tags for nextStartIndex and isEnd match the ones CommissionDetailRes uses for
            // its members of the same names.
            case 0x5703: // nextStartIndex
            {
                nextStartIndex = in.readInt();
                break;
            }
            case 0x177d: // recordCount
            {
                recordCount = in.readInt();
                break;
            }
            case 0xa465: // emptyMsg
            {
                emptyMsg = in.readString();
                break;
            }
            case 0x0f0b: // isEnd
            {
                isEnd = in.readBoolean();
                break;
            }
            case 0x2d87: // queryID
            {
                queryID = in.readString();
                break;
            }
            // Skips members this class does not read, keeping the stream aligned.
            default: {
                in.skipAnyObject();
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
    public void writeToParcel(Parcel out, int flags) {
        // The order is recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, queryID, which
        // the private constructor mirrors; it is not the order the fields are declared in.
        out.writeInt(recordCount);
        out.writeInt(startIndex);
        // The flag is written as 1 for true and 0 for false.
        out.writeInt((isEnd ? 1 : 0));
        out.writeInt(nextStartIndex);
        out.writeString(emptyMsg);
        out.writeString(queryID);
    }

    public CommonPairDoPageList() {
    }

    private CommonPairDoPageList(Parcel in) {
        recordCount = in.readInt();
        startIndex = in.readInt();
        // Exactly 1 reads as true; anything else gives false.
        isEnd = in.readInt() == 1;
        nextStartIndex = in.readInt();
        emptyMsg = in.readString();
        queryID = in.readString();
    }

}
