/*
 * Holds one expense record: type, pay method and status codes with their display titles, an order
 * id, and amount and date strings. decode fills it from an Unarchiver stream keyed by member
 * hashes. writeToParcel and the private Parcel constructor move it through an Android Parcel as
 * ten untagged values, and both sides must use the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ExpenseDetailDo implements Parcelable, Decoding {

    public static final DecodingFactory<ExpenseDetailDo> DECODER = new DecodingFactory<ExpenseDetailDo>() {
        public ExpenseDetailDo[] createArray(int size) {
            return (new ExpenseDetailDo[size]);
        }

        // Returns an instance only for token 45041 and null for any other token.
        public ExpenseDetailDo createInstance(int token) {
            if (token == 45041) {
                return new ExpenseDetailDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ExpenseDetailDo> CREATOR = new Parcelable.Creator<ExpenseDetailDo>() {
        public ExpenseDetailDo[] newArray(int size) {
            return (new ExpenseDetailDo[size]);
        }

        public ExpenseDetailDo createFromParcel(Parcel source) {
            return new ExpenseDetailDo(source);
        }
    };
    /**
     * 消费类型
     */
    public int expenseType;
    /**
     * 支付途径标题
     */
    public String payMethodTypeName;
    /**
     * 结算状态
     */
    public int payStatus;
    /**
     * 消费到账日期字符串
     */
    public String receiveDateStr;
    /**
     * 订单id
     */
    public String orderId;
    /**
     * 消费类型标题
     */
    public String expenseTypeName;
    /**
     * 金额字符串
     */
    public String amountStr;
    /**
     * 支付种类
     */
    public int payMethodType;
    /**
     * 支付状态标题
     */
    public String payStatusStr;
    /**
     * 账期日期字符串
     */
    public String payDateStr;

    /**
     * Reads until readMemberHash16 returns zero or less. The order of hashes in the stream does
     * not matter, because each case sets one field, and unknown hashes are skipped with
     * skipAnyObject. A field whose hash is absent keeps its Java default, 0 for the ints and null
     * for the strings, since the constructor sets nothing.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 4724: {
                    this.payDateStr = decoder.readString();
                    break;
                }
                case 10275: {
                    this.payStatus = decoder.readInt();
                    break;
                }
                case 20855: {
                    this.payMethodTypeName = decoder.readString();
                    break;
                }
                case 24024: {
                    this.payStatusStr = decoder.readString();
                    break;
                }
                case 34088: {
                    this.expenseType = decoder.readInt();
                    break;
                }
                case 35686: {
                    this.amountStr = decoder.readString();
                    break;
                }
                case 38828: {
                    this.orderId = decoder.readString();
                    break;
                }
                case 39287: {
                    this.payMethodType = decoder.readInt();
                    break;
                }
                case 53616: {
                    this.expenseTypeName = decoder.readString();
                    break;
                }
                case 57866: {
                    this.receiveDateStr = decoder.readString();
                    break;
                }
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The parcel carries no keys, so this order alone ties each value to its field, from
     * receiveDateStr first to expenseType last. The private constructor must read in exactly this
     * order; swapping two string reads there would silently exchange their values.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(receiveDateStr);
        out.writeString(payMethodTypeName);
        out.writeInt(payMethodType);
        out.writeString(orderId);
        out.writeString(payStatusStr);
        out.writeInt(payStatus);
        out.writeString(payDateStr);
        out.writeString(amountStr);
        out.writeString(expenseTypeName);
        out.writeInt(expenseType);
    }

    public ExpenseDetailDo() {

    }

    /**
     * Mirrors writeToParcel step for step: string, string, int, string, string, int, then three
     * strings and a final int.
     */
    private ExpenseDetailDo(Parcel in) {
        receiveDateStr = in.readString();
        payMethodTypeName = in.readString();
        payMethodType = in.readInt();
        orderId = in.readString();
        payStatusStr = in.readString();
        payStatus = in.readInt();
        payDateStr = in.readString();
        amountStr = in.readString();
        expenseTypeName = in.readString();
        expenseType = in.readInt();
    }
}
