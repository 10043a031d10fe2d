/*
 * Holds one settlement row: voucher ID, trade type, shop ID and name, and the settled and
 * user-paid amounts as strings. decode fills fields by key from an Unarchiver stream, in whatever
 * order they arrive, while the Parcel path writes and reads by position. Several keys match those
 * in BookSettleDetailReq and BookSettleDetailRes, so the same member is read the same way across
 * these models.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleDo implements Parcelable, Decoding {
    public static final Parcelable.Creator<BookSettleDo> CREATOR = new Parcelable.Creator<BookSettleDo>()
            {
        public BookSettleDo createFromParcel(Parcel in)
        {
            return new BookSettleDo(in);
        }

        public BookSettleDo[] newArray(int size)
        {
            return new BookSettleDo[size];
        }

    };

    public static final DecodingFactory<BookSettleDo> DECODER = new DecodingFactory<BookSettleDo>() {

        @Override
        public BookSettleDo[] createArray(int size) {
            return new BookSettleDo[size];
        }

        @Override
        public BookSettleDo createInstance(int type) {
            // Only type 9625 yields an instance; other codes return null.
            return type == 9625 ? new BookSettleDo() : null;
        }
    };

    /**
     * 到账金额
     */
    public String settleAmountStr;

    /**
     * 进账单ID
     */
    public int voucherId;

    /**
     * 订单来源
     */
    public int tradeType;

    /**
     * 门店ID
     */
    public int shopId;

    /**
     * 门店名
     */
    public String shopName;

    /**
     * 用户支付金额
     */
    public String userPayAmountStr;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a zero or negative key. Each key is tied to a reader of its own type,
        // readInt or readString, and unknown members are consumed whole by skipAnyObject. Missing
        // members leave 0 or null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 26316:
                    this.tradeType = decoder.readInt();
                    break;
                case 29176:
                    this.voucherId = decoder.readInt();
                    break;
                case 31070:
                    this.shopId = decoder.readInt();
                    break;
                case 40056:
                    this.settleAmountStr = decoder.readString();
                    break;
                case 45765:
                    this.userPayAmountStr = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The three ints go first, then the three strings. The constructor reads the same
        // sequence, and the parcel holds no tags to recover from a mismatch.
        out.writeInt(voucherId);
        out.writeInt(tradeType);
        out.writeInt(shopId);
        out.writeString(settleAmountStr);
        out.writeString(userPayAmountStr);
        out.writeString(shopName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleDo() {
    }

    private BookSettleDo(Parcel in) {
        voucherId = in.readInt();
        tradeType = in.readInt();
        shopId = in.readInt();
        settleAmountStr = in.readString();
        userPayAmountStr = in.readString();
        shopName = in.readString();
    }
}
