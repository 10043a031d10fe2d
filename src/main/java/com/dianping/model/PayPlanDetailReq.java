/*
 * Holds a pay plan detail request made of an isOld int, a pay plan id and an account id string. It
 * is filled either from an Unarchiver stream through decode or from a Parcel through CREATOR.
 * decode matches hash16 member tags, while the Parcel path is positional. The private constructor
 * must therefore read isOld, payPlanId and accountId in the order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PayPlanDetailReq implements Parcelable, Decoding {
    public static final DecodingFactory<PayPlanDetailReq> DECODER = new DecodingFactory<PayPlanDetailReq>() {
        public PayPlanDetailReq[] createArray(int size) {
            return new PayPlanDetailReq[size];
        }

        public PayPlanDetailReq createInstance(int hash16) {
            // Any other type tag gives null.
            return hash16 == 22210 ? new PayPlanDetailReq() : null;
        }
    };
    public static final Parcelable.Creator<PayPlanDetailReq> CREATOR;
    /**
     * isOld is kept as a plain int, not a boolean, and both read paths pass it through unchanged.
     */
    public int isOld;
    public int payPlanId;
    public String accountId;

    static {
        CREATOR = new Parcelable.Creator<PayPlanDetailReq>() {
            public PayPlanDetailReq createFromParcel(Parcel source) {
                return new PayPlanDetailReq(source);
            }

            public PayPlanDetailReq[] newArray(int size) {
                return new PayPlanDetailReq[size];
            }
        };
    }

    public PayPlanDetailReq() {
        super();
    }

    private PayPlanDetailReq(Parcel source) {
        super();
        this.isOld = source.readInt();
        this.payPlanId = source.readInt();
        this.accountId = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int id = unarchiver.readMemberHash16();
            // A tag of zero or below ends decoding; unlisted tags are skipped so reading stays
            // aligned.
            if (id <= 0) {
                break;
            }

            switch (id) {
                case 13383: {
                    this.isOld = unarchiver.readInt();
                    continue;
                }
                case 19942: {
                    this.payPlanId = unarchiver.readInt();
                    continue;
                }
                case 54915: {
                    this.accountId = unarchiver.readString();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // This order must mirror the private Parcel constructor.
        out.writeInt(this.isOld);
        out.writeInt(this.payPlanId);
        out.writeString(this.accountId);
    }
}
