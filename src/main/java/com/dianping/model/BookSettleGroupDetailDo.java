/*
 * Holds one grouped settlement record: audit type and group type, shop ID and name, order count, a
 * has-detail flag, total amount, account ID, comment and pay plan ID. decode fills these by key
 * from an Unarchiver stream. writeToParcel and the private constructor copy them across a Parcel
 * by position, so both must keep the same order of ten values. The boolean is carried as an int in
 * the parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleGroupDetailDo implements Parcelable, Decoding {
    public static final Parcelable.Creator<BookSettleGroupDetailDo> CREATOR = new Parcelable.Creator<BookSettleGroupDetailDo>()
            {
        public BookSettleGroupDetailDo createFromParcel(Parcel in)
        {
            return new BookSettleGroupDetailDo(in);
        }

        public BookSettleGroupDetailDo[] newArray(int size)
        {
            return new BookSettleGroupDetailDo[size];
        }

    };

    public static final DecodingFactory<BookSettleGroupDetailDo> DECODER = new DecodingFactory<BookSettleGroupDetailDo>() {

        @Override
        public BookSettleGroupDetailDo[] createArray(int size) {
            return new BookSettleGroupDetailDo[size];
        }

        @Override
        public BookSettleGroupDetailDo createInstance(int type) {
            // Only type 26848 yields an instance; other codes return null.
            return type == 26848 ? new BookSettleGroupDetailDo() : null;
        }
    };

    /**
     * 审核详情类型
     */
    public int auditType;

    /**
     * 审核分组类型
     */
    public int auditGroupType;

    /**
     * 门店ID
     */
    public int shopId;

    /**
     * 下单笔数
     */
    public int orderQuantity;

    /**
     * 是否含有详情
     */
    public boolean hasDetail;

    /**
     * 门店名
     */
    public String shopName;

    /**
     * 入账总金额
     */
    public String totalAmountStr;

    /**
     * 账户ID
     */
    public String accountId;

    /**
     * 备注信息
     */
    public String comment;

    /**
     * 入账计划ID
     */
    public int payPlanId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keyed members until zero or a negative value. Ten keys map to fields through
        // readInt, readString or readBoolean, and any other key is skipped whole. Keys may arrive
        // in any order, and absent ones leave 0, false or null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 7649:
                    this.comment = decoder.readString();
                    break;
                case 7759:
                    this.orderQuantity = decoder.readInt();
                    break;
                case 9831:
                    this.auditGroupType = decoder.readInt();
                    break;
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 19942:
                    this.payPlanId = decoder.readInt();
                    break;
                case 26690:
                    this.totalAmountStr = decoder.readString();
                    break;
                case 31070:
                    this.shopId = decoder.readInt();
                    break;
                case 38823:
                    // hasDetail is the only boolean and uses readBoolean here; in the parcel form
                    // it becomes 1 or 0.
                    this.hasDetail = decoder.readBoolean();
                    break;
                case 54915:
                    this.accountId = decoder.readString();
                    break;
                case 56165:
                    this.auditType = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is auditType, auditGroupType, shopId, orderQuantity, hasDetail, four strings,
        // then payPlanId last. The constructor must follow it; moving payPlanId before the strings
        // on one side only would make the reader take an int from string data.
        out.writeInt(auditType);
        out.writeInt(auditGroupType);
        out.writeInt(shopId);
        out.writeInt(orderQuantity);
        out.writeInt(hasDetail ? 1 : 0);
        out.writeString(shopName);
        out.writeString(totalAmountStr);
        out.writeString(accountId);
        out.writeString(comment);
        out.writeInt(payPlanId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleGroupDetailDo() {
    }

    private BookSettleGroupDetailDo(Parcel in) {
        auditType = in.readInt();
        auditGroupType = in.readInt();
        shopId = in.readInt();
        orderQuantity = in.readInt();
        // Only 1 reads as true, matching the 1 or 0 written for hasDetail.
        hasDetail = in.readInt() == 1 ? true : false;
        shopName = in.readString();
        totalAmountStr = in.readString();
        accountId = in.readString();
        comment = in.readString();
        payPlanId = in.readInt();
    }
}
