/*
 * Describes one queried receipt: a nested deal summary, a serial number, the total receipt count
 * and how many receipts are verified. decode fills these by member hash from the archive stream,
 * with the summary going through MPSimpleDealInfo.DECODER. The Parcel path writes the summary
 * first, then serial, total and verified count, and reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class QRReceiptQueryResponse implements Parcelable, Decoding {

    public static final DecodingFactory<QRReceiptQueryResponse> DECODER = new DecodingFactory<QRReceiptQueryResponse>() {
        public QRReceiptQueryResponse[] createArray(int size) {
            return new QRReceiptQueryResponse[size];
        }

        public QRReceiptQueryResponse createInstance(int simpleDealInfo) {
            // Non-null only for 16143.
            return (simpleDealInfo == 16143) ? new QRReceiptQueryResponse() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<QRReceiptQueryResponse> CREATOR = new Parcelable.Creator<QRReceiptQueryResponse>() {
        public QRReceiptQueryResponse createFromParcel(Parcel parcel) {
            return new QRReceiptQueryResponse(parcel);
        }

        public QRReceiptQueryResponse[] newArray(int size) {
            return new QRReceiptQueryResponse[size];
        }
    };
    /**
     * 团单简略信息
     */
    public MPSimpleDealInfo simpleDealInfo;
    /**
     * 编号
     */
    public String serialNo;
    /**
     * 总数
     */
    public int totalReceiptCount;
    /**
     * 已验证总数
     */
    public int verifyReceiptCount;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The hash variable shadows the simpleDealInfo field; assignments go through this., so
            // the field is set and not the loop variable.
            int simpleDealInfo = i.readMemberHash16();
            if (simpleDealInfo <= 0) {
                break;
            }
            switch (simpleDealInfo) {
                case 26303:
                    this.simpleDealInfo = i.readObject(MPSimpleDealInfo.DECODER);
                    continue;
                case 42570:
                    this.verifyReceiptCount = i.readInt();
                    continue;
                case 53975:
                    this.totalReceiptCount = i.readInt();
                    continue;
                case 60321:
                    this.serialNo = i.readString();
                    continue;
            }
            // Hashes other than the four handled are skipped. A hash of zero or below ends the
            // loop, leaving unread fields null or 0.
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested summary is written first; a null summary is stored as null and read back as
        // null.
        dest.writeParcelable(simpleDealInfo, flags);
        dest.writeString(serialNo);
        dest.writeInt(totalReceiptCount);
        dest.writeInt(verifyReceiptCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QRReceiptQueryResponse() {
    }

    /**
     * 用于 QRReceiptQueryResponse 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private QRReceiptQueryResponse(Parcel source) {
        // Uses a SingleClassLoader for MPSimpleDealInfo and must stay the first read to match
        // writeToParcel.
        simpleDealInfo = source.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
        serialNo = source.readString();
        totalReceiptCount = source.readInt();
        verifyReceiptCount = source.readInt();
    }
}
