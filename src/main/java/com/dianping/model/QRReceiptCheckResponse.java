/*
 * Holds a receipt-check reply: a message, an isMtExist flag, a user id and a nested
 * QRReceiptCheckDealInfoList with paging data. decode fills these by member hash and passes the
 * nested list to that class's DECODER. The Parcel path writes message, flag, list and id, and
 * reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class QRReceiptCheckResponse implements Parcelable, Decoding {

    public static final DecodingFactory<QRReceiptCheckResponse> DECODER = new DecodingFactory<QRReceiptCheckResponse>() {
        public QRReceiptCheckResponse[] createArray(int size) {
            return new QRReceiptCheckResponse[size];
        }

        public QRReceiptCheckResponse createInstance(int message) {
            // Only 20147 yields an instance.
            return (message == 20147) ? new QRReceiptCheckResponse() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<QRReceiptCheckResponse> CREATOR = new Parcelable.Creator<QRReceiptCheckResponse>() {
        public QRReceiptCheckResponse createFromParcel(Parcel parcel) {
            return new QRReceiptCheckResponse(parcel);
        }

        public QRReceiptCheckResponse[] newArray(int size) {
            return new QRReceiptCheckResponse[size];
        }
    };
    /**
     * 提示信息
     */
    public String message;
    /**
     * 是否在MT上存在
     */
    public boolean isMtExist;
    /**
     * 查询内容
     */
    public QRReceiptCheckDealInfoList dealList;
    //userId
    public int userId;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The loop variable holds a member hash and shadows the message field, so the string
            // goes into this.message under 3012.
            int message = i.readMemberHash16();
            if (message <= 0) {
                break;
            }
            switch (message) {
                case 3012:
                    this.message = i.readString();
                    continue;
                case 19723:
                    // The nested list is decoded by QRReceiptCheckDealInfoList.DECODER, whose
                    // createInstance returns an instance only for 27850.
                    this.dealList = i.readObject(QRReceiptCheckDealInfoList.DECODER);
                    continue;
                case 36342:
                    this.userId = i.readInt();
                    continue;
                case 57351:
                    this.isMtExist = i.readBoolean();
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        // The flag is written as 1 or 0, and the constructor maps only 1 back to true.
        dest.writeInt(isMtExist ? 1 : 0);
        dest.writeParcelable(dealList, flags);
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QRReceiptCheckResponse() {
    }

    /**
     * 用于 QRReceiptCheckResponse 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private QRReceiptCheckResponse(Parcel source) {
        message = source.readString();
        isMtExist = source.readInt() == 1;
        // Read third, right after the flag, to match writeParcelable; a null list comes back as
        // null.
        dealList = source.readParcelable(new SingleClassLoader(QRReceiptCheckDealInfoList.class));
        userId = source.readInt();
    }
}
