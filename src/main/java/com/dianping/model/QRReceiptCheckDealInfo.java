/*
 * Pairs a deal's total receipt count with a nested MPSimpleDealInfo summary. decode reads the
 * count as an int and the summary through MPSimpleDealInfo.DECODER. The Parcel path writes the
 * count first and then the nested object, and the private constructor reads them back in that
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class QRReceiptCheckDealInfo implements Parcelable, Decoding {

    public static final DecodingFactory<QRReceiptCheckDealInfo> DECODER = new DecodingFactory<QRReceiptCheckDealInfo>() {
        public QRReceiptCheckDealInfo[] createArray(int size) {
            return new QRReceiptCheckDealInfo[size];
        }

        public QRReceiptCheckDealInfo createInstance(int totalReceiptCount) {
            // Non-null only for 44763.
            return (totalReceiptCount == 44763) ? new QRReceiptCheckDealInfo() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<QRReceiptCheckDealInfo> CREATOR = new Parcelable.Creator<QRReceiptCheckDealInfo>() {
        public QRReceiptCheckDealInfo createFromParcel(Parcel parcel) {
            return new QRReceiptCheckDealInfo(parcel);
        }

        public QRReceiptCheckDealInfo[] newArray(int size) {
            return new QRReceiptCheckDealInfo[size];
        }
    };
    /**
     * 小票总数
     */
    public int totalReceiptCount;
    /**
     * 团单简要信息
     */
    public MPSimpleDealInfo simpleDealInfo;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            int totalReceiptCount = i.readMemberHash16();
            if (totalReceiptCount <= 0) {
                break;
            }
            // 26303 and 53975 are the same hashes QRReceiptQueryResponse.decode uses for its
            // simpleDealInfo and totalReceiptCount fields.
            switch (totalReceiptCount) {
                case 26303:
                    this.simpleDealInfo = i.readObject(MPSimpleDealInfo.DECODER);
                    continue;
                case 53975:
                    this.totalReceiptCount = i.readInt();
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalReceiptCount);
        // writeParcelable records the class along with the object; a null summary is written as
        // null and read back as null.
        dest.writeParcelable(simpleDealInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QRReceiptCheckDealInfo() {
    }

    /**
     * 用于 QRReceiptCheckDealInfo 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private QRReceiptCheckDealInfo(Parcel source) {
        totalReceiptCount = source.readInt();
        // Passes a SingleClassLoader for MPSimpleDealInfo to readParcelable; this read must stay
        // after the count read.
        simpleDealInfo = source.readParcelable(new SingleClassLoader(MPSimpleDealInfo.class));
    }
}
