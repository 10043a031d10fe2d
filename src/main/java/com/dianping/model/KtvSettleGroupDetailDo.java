/*
 * Carries the detail of one settlement group: audit types, shop id and name, order count, a detail
 * flag, a preformatted total amount string, account id, comment and pay plan id. decode fills it
 * from Unarchiver member keys in whatever order they arrive. Android Parcel transport uses a
 * fixed, untagged field order shared by writeToParcel and the private constructor.
 * KtvSettleGroupDetailRes decodes arrays of these through DECODER and unparcels them through
 * CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvSettleGroupDetailDo implements Parcelable, Decoding {

    /**
     * Returns a new instance only for type key 49346 and null otherwise. createArray sizes the
     * array that readArray fills.
     */
    public static final DecodingFactory<KtvSettleGroupDetailDo> DECODER = new DecodingFactory<KtvSettleGroupDetailDo>() {
        public KtvSettleGroupDetailDo[] createArray(int size) {
            return new KtvSettleGroupDetailDo[size];
        }

        public KtvSettleGroupDetailDo createInstance(int hash16) {
            switch (hash16) {
                case 49346: {
                    return new KtvSettleGroupDetailDo();
                }
                default: {
                    return null;
                }
            }
        }
    };
    public static final Creator<KtvSettleGroupDetailDo> CREATOR = new Creator<KtvSettleGroupDetailDo>() {
        public KtvSettleGroupDetailDo createFromParcel(Parcel source) {
            return new KtvSettleGroupDetailDo(source);
        }

        public KtvSettleGroupDetailDo[] newArray(int size) {
            return new KtvSettleGroupDetailDo[size];
        }
    };
    public int auditType;
    public int auditGroupType;
    public int shopId;
    public int orderQuantity;
    public boolean hasDetail;
    public String shopName;
    public String totalAmountStr;
    public String accountId;
    public String comment;
    public int payPlanId;

    /**
     * Loops over member keys until a key of zero or less ends the object. The case order follows
     * the key values and not the field order, and stream order does not matter either, because
     * each key selects its field. Keys 19942 and 54915 are shared with KtvSettleGroupDetailReq for
     * payPlanId and accountId. Unknown keys are skipped, and absent keys leave fields at their
     * defaults: 0, false or null.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey <= 0) {
                break;
            }
            switch (memberKey) {
                case 7649: {
                    comment = decoder.readString();
                    continue;
                }
                case 7759: {
                    orderQuantity = decoder.readInt();
                    continue;
                }
                case 9831: {
                    auditGroupType = decoder.readInt();
                    continue;
                }
                case 11651: {
                    shopName = decoder.readString();
                    continue;
                }
                case 19942: {
                    payPlanId = decoder.readInt();
                    continue;
                }
                case 26690: {
                    totalAmountStr = decoder.readString();
                    continue;
                }
                case 31070: {
                    shopId = decoder.readInt();
                    continue;
                }
                case 38823: {
                    hasDetail = decoder.readBoolean();
                    continue;
                }
                case 54915: {
                    accountId = decoder.readString();
                    continue;
                }
                case 56165: {
                    auditType = decoder.readInt();
                    continue;
                }
                // Consumes the value of an unrecognised member so that the next readMemberHash16
                // starts at a key.
                default: {
                    decoder.skipAnyObject();
                }
            }
        }
    }

    /**
     * The write order is ints first, then hasDetail, then the four strings, then payPlanId. Adding
     * or moving a field means changing the constructor below in the same way, or every later value
     * shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(auditType);
        dest.writeInt(auditGroupType);
        dest.writeInt(shopId);
        dest.writeInt(orderQuantity);
        // hasDetail is written as 1 or 0. The reader maps 1 to true and any other value to false.
        dest.writeInt(hasDetail ? 1 : 0);
        dest.writeString(shopName);
        dest.writeString(totalAmountStr);
        dest.writeString(accountId);
        dest.writeString(comment);
        dest.writeInt(payPlanId);
    }

    public int describeContents() {
        return 0;
    }

    public KtvSettleGroupDetailDo() {
    }

    /**
     * Mirrors writeToParcel one read at a time. For example, the fifth int read becomes hasDetail
     * and the next string read becomes shopName.
     */
    private KtvSettleGroupDetailDo(Parcel source) {
        this.auditType = source.readInt();
        this.auditGroupType = source.readInt();
        this.shopId = source.readInt();
        this.orderQuantity = source.readInt();
        this.hasDetail = source.readInt() == 1;
        this.shopName = source.readString();
        this.totalAmountStr = source.readString();
        this.accountId = source.readString();
        this.comment = source.readString();
        this.payPlanId = source.readInt();
    }
}
