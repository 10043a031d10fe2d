/*
 * Holds paging state: a record count, a start index and next start index, an end flag, a query id
 * and an empty-result message. It extends ResultList but supplies its own DECODER for type code
 * 41450, its own CREATOR, decode and writeToParcel. The decode and Parcel methods shown read and
 * write the six fields declared in this class, in one fixed Parcel order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MOPayConsumeOrderList extends ResultList {
    public static final DecodingFactory<MOPayConsumeOrderList> DECODER = new DecodingFactory<MOPayConsumeOrderList>() {
        public MOPayConsumeOrderList[] createArray(int size) {
            return new MOPayConsumeOrderList[size];
        }

        public MOPayConsumeOrderList createInstance(int type) {
            if (type == 41450) {
                return new MOPayConsumeOrderList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<MOPayConsumeOrderList> CREATOR = new Parcelable.Creator<MOPayConsumeOrderList>() {
        public MOPayConsumeOrderList createFromParcel(Parcel source) {
            return new MOPayConsumeOrderList(source);
        }

        public MOPayConsumeOrderList[] newArray(int size) {
            return new MOPayConsumeOrderList[size];
        }
    };
    public String emptyMsg;
    public boolean isEnd;
    public int nextStartIndex;
    public String queryID;
    public int recordCount;
    public int startIndex;

    public int describeContents() {
        return 0;
    }

    /**
     * A key of zero or less ends reading. If a key is absent, the ints stay 0, isEnd stays false
     * and the Strings stay null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 3851:
                        this.isEnd = unarchiver.readBoolean();
                        break;
                    case 6013:
                        this.recordCount = unarchiver.readInt();
                        break;
                    case 11655:
                        this.queryID = unarchiver.readString();
                        break;
                    case 22275:
                        this.nextStartIndex = unarchiver.readInt();
                        break;
                    case 42085:
                        this.emptyMsg = unarchiver.readString();
                        break;
                    case 43620:
                        this.startIndex = unarchiver.readInt();
                        break;
                    default:
                        // Unknown members are skipped so the next key can be read.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The order recordCount, startIndex, isEnd (as 1 or 0), nextStartIndex, emptyMsg, queryID must
     * match the constructor below.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.recordCount);
        out.writeInt(this.startIndex);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeString(this.emptyMsg);
        out.writeString(this.queryID);
    }

    public MOPayConsumeOrderList() {
    }

    private MOPayConsumeOrderList(Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        // end starts true and is cleared unless the stored int is exactly 1. For example, isEnd
        // true is written as 1 and read back as true, while 0 gives false.
        boolean end = true;
        if (in.readInt() != 1) {
            end = false;
        }
        this.isEnd = end;
        // The remaining reads follow the flag in write order: one int, then two Strings.
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }
}
