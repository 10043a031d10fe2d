/*
 * Holds a receipt id and its serial number. The object is filled either from the archive stream by
 * member hash or from a Parcel written by writeToParcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MPSimpleReceiptInfo implements Parcelable, Decoding {
    public static final DecodingFactory<MPSimpleReceiptInfo> DECODER = new DecodingFactory<MPSimpleReceiptInfo>() {
        @Override
        public MPSimpleReceiptInfo[] createArray(int size) {
            return new MPSimpleReceiptInfo[size];
        }

        @Override
        public MPSimpleReceiptInfo createInstance(int type) {
            // Returns an instance only for this type code, and null for any other.
            if (type == 7352) {
                return new MPSimpleReceiptInfo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MPSimpleReceiptInfo> CREATOR = new Parcelable.Creator<MPSimpleReceiptInfo>() {
        @Override
        public MPSimpleReceiptInfo[] newArray(int size) {
            return new MPSimpleReceiptInfo[size];
        }

        @Override
        public MPSimpleReceiptInfo createFromParcel(Parcel source) {
            return new MPSimpleReceiptInfo(source);
        }
    };

    public String           serialNumber;
    public int              receiptId;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Reads member hashes until one is zero or below. A repeated hash simply overwrites the
        // field with the later value.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 19571:
                this.receiptId = arg.readInt();
                break;
            case 56500:
                this.serialNumber = arg.readString();
                break;
            default:
                // Values under unmapped hashes are read and dropped, so extra members in the
                // stream do not break decoding.
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * The serial number goes first and the id second, and the private constructor reads them in
     * that order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.serialNumber);
        out.writeInt(this.receiptId);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public MPSimpleReceiptInfo() {
    }

    private MPSimpleReceiptInfo(Parcel in) {
        this.serialNumber = in.readString();
        this.receiptId = in.readInt();
    }
}
