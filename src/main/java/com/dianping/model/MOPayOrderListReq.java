/*
 * Holds six values: accountId and accountTimeStr as Strings, and payPlanId, isOld, shopId and
 * pageGroupType as ints. It decodes from a keyed archive when DECODER sees type code 61676. It
 * copies through a Parcel in a fixed six-value order shared by writeToParcel and the private
 * constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MOPayOrderListReq implements Parcelable, Decoding {
    public static final DecodingFactory<MOPayOrderListReq> DECODER = new DecodingFactory<MOPayOrderListReq>() {
        public MOPayOrderListReq[] createArray(int size) {
            return new MOPayOrderListReq[size];
        }

        public MOPayOrderListReq createInstance(int type) {
            if (type == 61676) {
                return new MOPayOrderListReq();
            }
            return null;
        }
    };
    public static final Creator<MOPayOrderListReq> CREATOR = new Creator<MOPayOrderListReq>() {
        public MOPayOrderListReq createFromParcel(Parcel source) {
            return new MOPayOrderListReq(source);
        }

        public MOPayOrderListReq[] newArray(int size) {
            return new MOPayOrderListReq[size];
        }
    };
    public String accountId;
    public String accountTimeStr;
    public int isOld;
    public int pageGroupType;
    public int payPlanId;
    public int shopId;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // A key of zero or less ends this object. Absent keys leave ints at 0 and Strings at
            // null.
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 13383:
                        // isOld is read as an int, not a boolean, so any integer value is kept
                        // exactly as received.
                        this.isOld = unarchiver.readInt();
                        break;
                    case 19942:
                        this.payPlanId = unarchiver.readInt();
                        break;
                    case 31070:
                        // Key 31070 fills shopId here, as it does in MCShopSimpleInfo and
                        // MOPayConsumeOrder.
                        this.shopId = unarchiver.readInt();
                        break;
                    case 49559:
                        this.accountTimeStr = unarchiver.readString();
                        break;
                    case 54915:
                        this.accountId = unarchiver.readString();
                        break;
                    case 56103:
                        this.pageGroupType = unarchiver.readInt();
                        break;
                    default:
                        // Unknown keys are skipped so the loop can continue with the next member.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The order is payPlanId, accountId, isOld, shopId, pageGroupType, accountTimeStr. Ints and
     * Strings alternate, so reading out of order would read a String's data as an int or the
     * reverse, not just swap values.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.payPlanId);
        out.writeString(this.accountId);
        out.writeInt(this.isOld);
        out.writeInt(this.shopId);
        out.writeInt(this.pageGroupType);
        out.writeString(this.accountTimeStr);
    }

    public MOPayOrderListReq() {
    }

    /**
     * The reads mirror writeToParcel one for one; any field added there must be read here at the
     * same position.
     */
    private MOPayOrderListReq(Parcel in) {
        this.payPlanId = in.readInt();
        this.accountId = in.readString();
        this.isOld = in.readInt();
        this.shopId = in.readInt();
        this.pageGroupType = in.readInt();
        this.accountTimeStr = in.readString();
    }
}
