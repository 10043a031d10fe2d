/*
 * Holds a settlement detail as six strings: five amount strings and a shop name. decode fills them
 * by key from an Unarchiver stream, and writeToParcel with the private constructor copies them
 * across a Parcel by position. Amounts stay as strings throughout; nothing here parses or adds
 * them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleDetailRes implements Parcelable, Decoding {
    public static final Parcelable.Creator<BookSettleDetailRes> CREATOR = new Parcelable.Creator<BookSettleDetailRes>()
            {
        public BookSettleDetailRes createFromParcel(Parcel in)
        {
            return new BookSettleDetailRes(in);
        }

        public BookSettleDetailRes[] newArray(int size)
        {
            return new BookSettleDetailRes[size];
        }

    };

    public static final DecodingFactory<BookSettleDetailRes> DECODER = new DecodingFactory<BookSettleDetailRes>() {

        @Override
        public BookSettleDetailRes[] createArray(int size) {
            return new BookSettleDetailRes[size];
        }

        @Override
        public BookSettleDetailRes createInstance(int type) {
            // Only type 51104 yields an instance; other codes return null.
            return type == 51104 ? new BookSettleDetailRes() : null;
        }
    };

    /**
     * 佣金金额
     */
    public String commissionAmountStr;

    /**
     * 到账金额
     */
    public String settleAmountStr;

    /**
     * 用户支付金额
     */
    public String userPayAmountStr;

    /**
     * 商家优惠金额
     */
    public String merchantDiscountAmount;

    /**
     * 点惠金额
     */
    public String dPHuiAmountStr;

    /**
     * 门店名
     */
    public String shopName;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keyed members until a zero or negative key, and each known key maps to one string
        // field. The shop-name key is the same one BookSettleDo and BindShopInfoDo use for their
        // shopName. Unknown members are skipped so the next key lines up, and members never sent
        // keep null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 18808:
                    this.merchantDiscountAmount = decoder.readString();
                    break;
                case 36025:
                    this.commissionAmountStr = decoder.readString();
                    break;
                case 40056:
                    this.settleAmountStr = decoder.readString();
                    break;
                case 45765:
                    this.userPayAmountStr = decoder.readString();
                    break;
                case 51647:
                    this.dPHuiAmountStr = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All six values are strings written in declaration order. A swap here would not fail at
        // runtime but would put values in the wrong fields, so the constructor must read in this
        // exact order.
        out.writeString(commissionAmountStr);
        out.writeString(settleAmountStr);
        out.writeString(userPayAmountStr);
        out.writeString(merchantDiscountAmount);
        out.writeString(dPHuiAmountStr);
        out.writeString(shopName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleDetailRes() {
    }

    /**
     * Mirrors writeToParcel: commission, settle, user-pay, merchant discount, dPHui, then shop
     * name.
     */
    private BookSettleDetailRes(Parcel in) {
        commissionAmountStr = in.readString();
        settleAmountStr = in.readString();
        userPayAmountStr = in.readString();
        merchantDiscountAmount = in.readString();
        dPHuiAmountStr = in.readString();
        shopName = in.readString();
    }
}
