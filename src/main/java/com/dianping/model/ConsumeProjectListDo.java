/*
 * Carries paging state for a list result: the start index, the index to ask for next, whether the
 * list has ended, a query id, a message for an empty result and a record count. It extends
 * ResultList, but decode and writeToParcel here deal only with the six fields declared in this
 * class and call neither superclass version. Values come either from an archive stream keyed by
 * member hash or from an Android Parcel in a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeProjectListDo extends ResultList {
    public static final DecodingFactory<ConsumeProjectListDo> DECODER = new DecodingFactory<ConsumeProjectListDo>() {
        @Override
        public ConsumeProjectListDo[] createArray(int size) {
            return new ConsumeProjectListDo[size];
        }

        @Override
        public ConsumeProjectListDo createInstance(int classType) {
            switch (classType) {
                // This one class hash is the only value that yields a new instance; every other
                // hash yields null.
                case 0x4743:
                    return new ConsumeProjectListDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeProjectListDo> CREATOR = new Parcelable.Creator<ConsumeProjectListDo>() {
        @Override
        public ConsumeProjectListDo createFromParcel(Parcel in) {
            return new ConsumeProjectListDo(in);
        }

        @Override
        public ConsumeProjectListDo[] newArray(int size) {
            return new ConsumeProjectListDo[size];
        }
    };
    public int startIndex;
    public boolean isEnd;
    public int nextStartIndex;
    public String queryID;
    public String emptyMsg;
    public int recordCount;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // A member whose key is missing leaves its field at the default: 0 for the ints, false for
        // isEnd and null for the strings.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 0x177d:
                    this.recordCount = unarchiver.readInt();
                    break;
                case 0xaa64:
                    this.startIndex = unarchiver.readInt();
                    break;
                case 0xa465:
                    this.emptyMsg = unarchiver.readString();
                    break;
                case 0xf0b:
                    // isEnd is read with readBoolean, unlike the int and string members next to
                    // it.
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 0x5703:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 0x2d87:
                    this.queryID = unarchiver.readString();
                    break;
                // Unknown keys are consumed together with their values so that decoding can go on.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.recordCount);
        out.writeInt(this.startIndex);
        // isEnd is written as the int 1 or 0. The constructor treats only 1 as true, so any other
        // int read back becomes false.
        out.writeInt((this.isEnd ? 1 : 0));
        out.writeInt(this.nextStartIndex);
        out.writeString(this.emptyMsg);
        out.writeString(this.queryID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectListDo() {
    }

    /**
     * Reads four ints (recordCount, startIndex, isEnd as 0 or 1, nextStartIndex), then emptyMsg
     * and queryID, matching writeToParcel exactly.
     */
    private ConsumeProjectListDo(Parcel in) {
        this.recordCount = in.readInt();
        this.startIndex = in.readInt();
        this.isEnd = (in.readInt() == 1);
        this.nextStartIndex = in.readInt();
        this.emptyMsg = in.readString();
        this.queryID = in.readString();
    }
}
