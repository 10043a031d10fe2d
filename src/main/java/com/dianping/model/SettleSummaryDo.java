/*
 * Holds a settlement summary of five display strings and one int product code. decode fills the
 * fields from an Unarchiver by matching 16-bit member keys in any order. writeToParcel and the
 * private Parcel constructor copy them through an Android Parcel in one fixed order.
 * SettleSummaryListRes decodes and parcels arrays of this type through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SettleSummaryDo implements Parcelable, Decoding {

    public static final DecodingFactory<SettleSummaryDo> DECODER = new DecodingFactory<SettleSummaryDo>() {
        @Override
        public SettleSummaryDo[] createArray(int size) {
            return new SettleSummaryDo[size];
        }

        @Override
        public SettleSummaryDo createInstance(int type) {
            // Only type code 0xb802 yields an instance; others return null.
            if (type == 0xb802) {
                return new SettleSummaryDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<SettleSummaryDo> CREATOR = new Parcelable.Creator<SettleSummaryDo>() {
        @Override
        public SettleSummaryDo createFromParcel(Parcel source) {
            return new SettleSummaryDo(source);
        }

        @Override
        public SettleSummaryDo[] newArray(int size) {
            return new SettleSummaryDo[size];
        }
    };

    /**
     *[账户余额展示]
     */
    public String balanceStr;

    /**
     *[下次结算日]
     */
    public String nextPayDateStr;

    /**
     *[结算产品id]
     */
    public int productCode;

    /**
     *[结算服务名称]
     */
    public String productName;

    /**
     *[结算类型: ZHUANZHANG-转账结算 BAOCUN-保存]
     */
    public String settleType;

    /**
     *[结算方式：提现+结算日期：结算周期]
     */
    public String settleCycleAndWithDrawTypeStr;

    /**
     * internal constructor
     */
    @SuppressWarnings("unused")
    private SettleSummaryDo(Parcel in) {
        // Reads in the order writeToParcel writes: balanceStr, nextPayDateStr, productCode,
        // productName, settleType, settleCycleAndWithDrawTypeStr. Five of the six are Strings, so
        // misordering two of them swaps text instead of raising an error.
        this.balanceStr = in.readString();
        this.nextPayDateStr = in.readString();
        this.productCode = in.readInt();
        this.productName = in.readString();
        this.settleType = in.readString();
        this.settleCycleAndWithDrawTypeStr = in.readString();
    }

    public SettleSummaryDo() {
    }


    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        // Loops until readMemberHash16 returns zero or less. Each absent field keeps null or 0,
        // and a repeated key keeps the last value.
        while (true) {
            int m = archiver.readMemberHash16();
            if (m <= 0) {
                break;
            }
            switch (m) {
                case 0x3dba: {
                    this.balanceStr = archiver.readString();
                    continue;
                }
                case 0x9cf4: {
                    this.nextPayDateStr = archiver.readString();
                    continue;
                }
                case 0x8d25: {
                    this.productCode = archiver.readInt();
                    continue;
                }
                case 0x5984: {
                    this.productName = archiver.readString();
                    continue;
                }
                // settleType is stored as the raw string, with no check against the two values
                // listed on the field.
                case 0x2868: {
                    this.settleType = archiver.readString();
                    continue;
                }
                case 0xe83b: {
                    this.settleCycleAndWithDrawTypeStr = archiver.readString();
                    continue;
                }
                // Unmatched keys go to skipAnyObject so decoding carries on.
                default: {
                    archiver.skipAnyObject();
                    continue;
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must stay in step with the Parcel constructor.
        out.writeString(this.balanceStr);
        out.writeString(this.nextPayDateStr);
        out.writeInt(this.productCode);
        out.writeString(this.productName);
        out.writeString(this.settleType);
        out.writeString(this.settleCycleAndWithDrawTypeStr);
    }

}
