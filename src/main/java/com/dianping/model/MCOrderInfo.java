/*
 * Holds one order record that is filled in one of two ways: decoded from a keyed archive stream,
 * or rebuilt from an Android Parcel. DECODER creates an empty instance only for type code 36926,
 * and the archive reader then fills it through decode. CREATOR calls the private Parcel
 * constructor, which must read the fields in exactly the order writeToParcel wrote them. sumPrice
 * and price are Strings; the other fields are ints.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MCOrderInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MCOrderInfo> DECODER = new DecodingFactory<MCOrderInfo>() {
        public MCOrderInfo[] createArray(int size) {
            return new MCOrderInfo[size];
        }

        public MCOrderInfo createInstance(int type) {
            // Any other type code yields null, so a stream tagged with a different type does not
            // produce an MCOrderInfo here.
            return type == 36926 ? new MCOrderInfo() : null;
        }
    };
    public static final Creator<MCOrderInfo> CREATOR = new Creator<MCOrderInfo>() {
        public MCOrderInfo createFromParcel(Parcel source) {
            return new MCOrderInfo(source);
        }

        public MCOrderInfo[] newArray(int size) {
            return new MCOrderInfo[size];
        }
    };
    public int amount;
    public int dealOrderId;
    public int orderId;
    public String price;
    public int productCode;
    public String sumPrice;
    public int status;

    public int describeContents() {
        return 0;
    }

    /**
     * Reads key/value members until readMemberHash16 returns zero or a negative value, which ends
     * this object. Each key picks the field and the typed read to use. Fields whose key never
     * appears keep their Java defaults of 0 or null. A key that repeats overwrites the earlier
     * value.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 1033:
                        this.sumPrice = unarchiver.readString();
                        break;
                    case 10272:
                        this.status = unarchiver.readInt();
                        break;
                    case 18791:
                        this.amount = unarchiver.readInt();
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
                    case 50613:
                        this.price = unarchiver.readString();
                        break;
                    default:
                        // An unknown key is skipped rather than rejected, which moves the reader
                        // past that member's value so the next key lines up.
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The write order is productCode, status, sumPrice, price, amount, dealOrderId, orderId, and
     * the Parcel constructor relies on it. Adding or moving a field needs the same change in both
     * places.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.productCode);
        out.writeInt(this.status);
        out.writeString(this.sumPrice);
        out.writeString(this.price);
        out.writeInt(this.amount);
        out.writeInt(this.dealOrderId);
        out.writeInt(this.orderId);
    }

    public MCOrderInfo() {
    }

    private MCOrderInfo(Parcel in) {
        this.productCode = in.readInt();
        this.status = in.readInt();
        this.sumPrice = in.readString();
        this.price = in.readString();
        this.amount = in.readInt();
        this.dealOrderId = in.readInt();
        this.orderId = in.readInt();
    }
}
