/*
 * Carries a small four-field order record. It is decoded from a keyed archive when DECODER is
 * asked for type code 29411, or copied across a Parcel through CREATOR and the private
 * constructor. amount is a String here, while the other three fields are ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MCSMSOrderDo implements Parcelable, Decoding {
    public static final DecodingFactory<MCSMSOrderDo> DECODER = new DecodingFactory<MCSMSOrderDo>() {
        public MCSMSOrderDo[] createArray(int size) {
            return new MCSMSOrderDo[size];
        }

        public MCSMSOrderDo createInstance(int type) {
            return type == 29411 ? new MCSMSOrderDo() : null;
        }
    };
    public static final Creator<MCSMSOrderDo> CREATOR = new Creator<MCSMSOrderDo>() {
        public MCSMSOrderDo createFromParcel(Parcel source) {
            return new MCSMSOrderDo(source);
        }

        public MCSMSOrderDo[] newArray(int size) {
            return new MCSMSOrderDo[size];
        }
    };
    public String amount;
    public int dealOrderId;
    public int orderId;
    public int productCode;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            // A key of zero or less ends the object and returns from decode.
            if (memberId > 0) {
                switch (memberId) {
                    // MCOrderInfo reads key 18791 with readInt, but this class reads its value as
                    // a String, so amount here holds text rather than a number.
                    case 18791:
                        this.amount = unarchiver.readString();
                        break;
                    case 36133:
                        this.productCode = unarchiver.readInt();
                        break;
                    case 38828:
                        this.orderId = unarchiver.readInt();
                        break;
                    case 44854:
                        this.dealOrderId = unarchiver.readInt();
                        break;
                    default:
                        // Skipping unknown keys lets extra members in the stream pass without
                        // error.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The write order is productCode, orderId, dealOrderId, amount, and the constructor reads the
     * same four in the same order. A mismatch would shift every later value and mix String and int
     * data.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.productCode);
        out.writeInt(this.orderId);
        out.writeInt(this.dealOrderId);
        out.writeString(this.amount);
    }

    public MCSMSOrderDo() {
    }

    private MCSMSOrderDo(Parcel in) {
        this.productCode = in.readInt();
        this.orderId = in.readInt();
        this.dealOrderId = in.readInt();
        this.amount = in.readString();
    }
}
