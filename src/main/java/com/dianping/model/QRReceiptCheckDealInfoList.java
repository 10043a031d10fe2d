/*
 * Carries paging data for a receipt-check query: a record count, the start and next start index,
 * an end flag, a message for empty results and a query id. It extends ResultList but declares and
 * fills these fields itself. decode maps six member hashes to them, and writeToParcel and the
 * private constructor copy them in one order, with the end flag stored as 1 or 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class QRReceiptCheckDealInfoList extends ResultList {

    public static final DecodingFactory<QRReceiptCheckDealInfoList> DECODER = new DecodingFactory<QRReceiptCheckDealInfoList>() {
        public QRReceiptCheckDealInfoList[] createArray(int size) {
            return new QRReceiptCheckDealInfoList[size];
        }

        public QRReceiptCheckDealInfoList createInstance(int recordCount) {
            // Instance only for 27850, and null otherwise.
            return (recordCount == 27850) ? new QRReceiptCheckDealInfoList() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<QRReceiptCheckDealInfoList> CREATOR = new Parcelable.Creator<QRReceiptCheckDealInfoList>() {
        public QRReceiptCheckDealInfoList createFromParcel(Parcel parcel) {
            return new QRReceiptCheckDealInfoList(parcel);
        }

        public QRReceiptCheckDealInfoList[] newArray(int size) {
            return new QRReceiptCheckDealInfoList[size];
        }
    };
    /**
     * recordCount, startIndex and isEnd are decoded under hashes 6013, 43620 and 3851.
     */
    public int recordCount;
    public int startIndex;
    public boolean isEnd;
    /**
     * 下一跳的索引值
     */
    public int nextStartIndex;
    /**
     * 查询为空的时候的提示
     */
    public String emptyMsg;
    /**
     * 查询id
     */
    public String queryID;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The hash variable is named like the recordCount field; the field itself is set as
            // this.recordCount under 6013.
            int recordCount = i.readMemberHash16();
            if (recordCount <= 0) {
                break;
            }
            switch (recordCount) {
                case 3851:
                    this.isEnd = i.readBoolean();
                    continue;
                case 6013:
                    this.recordCount = i.readInt();
                    continue;
                case 11655:
                    this.queryID = i.readString();
                    continue;
                case 22275:
                    this.nextStartIndex = i.readInt();
                    continue;
                case 42085:
                    this.emptyMsg = i.readString();
                    continue;
                case 43620:
                    this.startIndex = i.readInt();
                    continue;
            }
            // Unknown members are skipped. decode makes no super call, so this method fills only
            // the six fields declared here.
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is recordCount, startIndex, isEnd, nextStartIndex, emptyMsg, queryID, and
        // the constructor must read the same sequence.
        dest.writeInt(recordCount);
        dest.writeInt(startIndex);
        dest.writeInt(isEnd ? 1 : 0);
        dest.writeInt(nextStartIndex);
        dest.writeString(emptyMsg);
        dest.writeString(queryID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QRReceiptCheckDealInfoList() {
    }

    /**
     * 用于 QRReceiptCheckDealInfoList 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private QRReceiptCheckDealInfoList(Parcel source) {
        recordCount = source.readInt();
        startIndex = source.readInt();
        // Only 1 maps back to true.
        isEnd = source.readInt() == 1;
        nextStartIndex = source.readInt();
        emptyMsg = source.readString();
        queryID = source.readString();
    }
}
