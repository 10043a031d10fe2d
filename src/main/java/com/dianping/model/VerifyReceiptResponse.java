/*
 * Carries the result of a receipt verification: a flag, a message and a nested DealReceiptInfo.
 * decode reads the nested object through DealReceiptInfo.DECODER, while the Parcel path writes it
 * with writeParcelable and reads it back with readParcelable. DealReceiptInfo therefore has to be
 * both decodable and parcelable, and writeToParcel and the private constructor must keep one field
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VerifyReceiptResponse implements Parcelable, Decoding {
    public static final DecodingFactory<VerifyReceiptResponse> DECODER = new DecodingFactory<VerifyReceiptResponse>() {
        public com.dianping.model.VerifyReceiptResponse[] createArray(int size) {
            return new com.dianping.model.VerifyReceiptResponse[size];
        }

        public com.dianping.model.VerifyReceiptResponse createInstance(int type) {
            return type == 16478 ? new VerifyReceiptResponse() : null;
        }
    };
    public static final Creator<VerifyReceiptResponse> CREATOR = new Creator<VerifyReceiptResponse>() {
        public com.dianping.model.VerifyReceiptResponse createFromParcel(Parcel source) {
            return new VerifyReceiptResponse(source);
        }

        public com.dianping.model.VerifyReceiptResponse[] newArray(int size) {
            return new com.dianping.model.VerifyReceiptResponse[size];
        }
    };
    public DealReceiptInfo dealReceiptInfo;
    public String message;
    public boolean verified;

    // Reads members by hash until the end marker; unknown members are skipped.
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash = unarchiver.readMemberHash16();
            if (hash <= 0) {
                return;
            }
            switch (hash) {
                case 3012:
                    this.message = unarchiver.readString();
                    break;
                case 3602:
                    // If this member is missing, verified stays false on a new instance.
                    this.verified = unarchiver.readBoolean();
                    break;
                case 25377:
                    // The nested object is decoded in place. A later occurrence of the same hash
                    // replaces it.
                    this.dealReceiptInfo = unarchiver.readObject(DealReceiptInfo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.dealReceiptInfo, flags);
        // The flag is stored as the int 1 or 0. The constructor turns only 1 back into true, so
        // any other value reads as false.
        out.writeInt(this.verified ? 1 : 0);
        out.writeString(this.message);
    }

    public VerifyReceiptResponse() {
    }

    private VerifyReceiptResponse(Parcel in) {
        // The nested object is read first, matching writeToParcel. readParcelable uses the class
        // loader argument to resolve the class that writeParcelable recorded.
        this.dealReceiptInfo = (DealReceiptInfo) in.readParcelable(new SingleClassLoader(DealReceiptInfo.class));
        this.verified = in.readInt() == 1;
        this.message = in.readString();
    }
}
