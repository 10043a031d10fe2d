/*
 * Carries the paging and status values of a deal group list response through the archive stream or
 * a Parcel. These are the record count, start and next index, end flag, an empty-list message and
 * a query id. The class subclasses ResultList and overrides decode and writeToParcel with versions
 * that handle only its own six fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketDealGroupDoResponse extends ResultList {
    public static final DecodingFactory<MarketDealGroupDoResponse> DECODER = new DecodingFactory<MarketDealGroupDoResponse>() {
        @Override
        public MarketDealGroupDoResponse[] createArray(int size) {
            return new MarketDealGroupDoResponse[size];
        }

        @Override
        public MarketDealGroupDoResponse createInstance(int type) {
            // Only this type code produces an instance; any other returns null.
            if (type == 63529) {
                return new MarketDealGroupDoResponse();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MarketDealGroupDoResponse> CREATOR = new Parcelable.Creator<MarketDealGroupDoResponse>() {
        @Override
        public MarketDealGroupDoResponse[] newArray(int size) {
            return new MarketDealGroupDoResponse[size];
        }

        @Override
        public MarketDealGroupDoResponse createFromParcel(Parcel source) {
            return new MarketDealGroupDoResponse(source);
        }
    };

    public int              recordCount;
    public int              startIndex;
    public boolean          isEnd;
    public int              nextStartIndex;
    public String           emptyMsg;
    public String           queryID;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Only the six hashes below are kept, and every other member is skipped. A hash of zero or
        // less ends the object.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            // The isEnd and nextStartIndex hashes match the ones the list classes use for fields
            // of the same names.
            case 3851:
                this.isEnd = arg.readBoolean();
                break;
            case 6013:
                this.recordCount = arg.readInt();
                break;
            case 11655:
                this.queryID = arg.readString();
                break;
            case 22275:
                this.nextStartIndex = arg.readInt();
                break;
            case 42085:
                this.emptyMsg = arg.readString();
                break;
            case 43620:
                this.startIndex = arg.readInt();
                break;
            default:
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * Writes four ints (with isEnd as 1 or 0) and then two strings. The private constructor reads
     * them in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.recordCount);
        out.writeInt(this.startIndex);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        out.writeString(this.emptyMsg);
        out.writeString(this.queryID);
    }

    public int describeContents() {
        return 0;
    }

    public MarketDealGroupDoResponse() {
    }

    /**
     * Parcel values have no names, so this read sequence must follow writeToParcel field for
     * field.
     */
    private MarketDealGroupDoResponse(Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        this.isEnd = in.readInt() == 1;
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }
}
