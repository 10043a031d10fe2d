/*
 * Holds one customer's ID and name. They are filled from an Unarchiver stream by decode, or copied
 * to and from a Parcel by writeToParcel and the private constructor. DECODER and CREATOR build
 * instances and arrays for each path, and BillCustomerListRes uses both to fill its list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BillCustomerDo implements Parcelable, Decoding {
    public static final DecodingFactory<BillCustomerDo> DECODER = new DecodingFactory<BillCustomerDo>() {

        @Override
        public BillCustomerDo[] createArray(int size) {
            return new BillCustomerDo[size];
        }

        @Override
        public BillCustomerDo createInstance(int type) {
            // Only type 36475 yields an instance; other codes return null.
            return type == 36475 ? new BillCustomerDo() : null;
        }
    };

    public static final Parcelable.Creator<BillCustomerDo> CREATOR = new Parcelable.Creator<BillCustomerDo>()
            {
        public BillCustomerDo createFromParcel(Parcel in)
        {
            return new BillCustomerDo(in);
        }

        public BillCustomerDo[] newArray(int size)
        {
            return new BillCustomerDo[size];
        }

    };

    /**
     * 客户ID
     */
    public int customerId;

    /**
     * 客户名
     */
    public String customerName;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keyed members until a zero or negative key. The two known keys fill their fields,
        // and other members are skipped so the next key is read at the right place. Missing
        // members keep 0 or null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 40155:
                    this.customerName = decoder.readString();
                    break;
                case 64811:
                    this.customerId = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The name goes first and the ID second. The Parcel constructor reads in that same order,
        // and the format depends on it because no tags mark the values.
        out.writeString(customerName);
        out.writeInt(customerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BillCustomerDo() {
    }

    private BillCustomerDo(Parcel in) {
        customerName = in.readString();
        customerId = in.readInt();
    }
}
