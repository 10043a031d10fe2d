/*
 * Wraps an array of BillCustomerDo records and brings it in from an Unarchiver stream or across a
 * Parcel. decode hands array reading to readArray with BillCustomerDo.DECODER. The parcel path
 * writes a typed array that the private constructor rebuilds with BillCustomerDo.CREATOR, so
 * element encoding is left to BillCustomerDo.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BillCustomerListRes implements Parcelable, Decoding {
    public static final DecodingFactory<BillCustomerListRes> DECODER = new DecodingFactory<BillCustomerListRes>() {

        @Override
        public BillCustomerListRes[] createArray(int size) {
            return new BillCustomerListRes[size];
        }

        @Override
        public BillCustomerListRes createInstance(int type) {
            // Only type 35549 yields an instance; other codes return null.
            return type == 35549 ? new BillCustomerListRes() : null;
        }
    };

    public static final Parcelable.Creator<BillCustomerListRes> CREATOR = new Parcelable.Creator<BillCustomerListRes>()
            {
        public BillCustomerListRes createFromParcel(Parcel in)
        {
            return new BillCustomerListRes(in);
        }

        public BillCustomerListRes[] newArray(int size)
        {
            return new BillCustomerListRes[size];
        }

    };

    /**
     * 客户数据
     */
    public BillCustomerDo[] list;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // One known key fills list, every other member is skipped, and a zero or negative key ends
        // the loop. If that key never appears, list stays null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 9370:
                    this.list = decoder.readArray(BillCustomerDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedArray records the length, or a null marker, before the elements.
        // createTypedArray in the constructor relies on this, so a null list is restored as null.
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BillCustomerListRes() {
    }

    private BillCustomerListRes(Parcel in) {
        list = in.createTypedArray(BillCustomerDo.CREATOR);
    }
}
