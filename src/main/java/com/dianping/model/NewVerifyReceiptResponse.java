/*
 * Holds the result of a receipt check: a verified flag, a message and a nested NewDealReceiptInfo.
 * It is filled either from an Unarchiver stream through decode, reached via DECODER, or from an
 * Android Parcel through CREATOR. decode matches each member by its hash16 tag, so the stream's
 * field order does not matter. The Parcel path is positional, so the private constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class NewVerifyReceiptResponse implements Parcelable, Decoding {
    public static final DecodingFactory<NewVerifyReceiptResponse> DECODER = new DecodingFactory<NewVerifyReceiptResponse>() {
        public NewVerifyReceiptResponse[] createArray(int size) {
            return new NewVerifyReceiptResponse[size];
        }

        public NewVerifyReceiptResponse createInstance(int hash16) {
            // Only the matching type tag yields an instance; any other tag gives null rather than
            // an empty object.
            return hash16 == 10643 ? new NewVerifyReceiptResponse() : null;
        }
    };
    public static final Creator<NewVerifyReceiptResponse> CREATOR;
    public boolean verified;
    public String message;
    public NewDealReceiptInfo newDealReceiptInfo;

    static {
        CREATOR = new Creator<NewVerifyReceiptResponse>() {
            public NewVerifyReceiptResponse createFromParcel(Parcel source) {
                return new NewVerifyReceiptResponse(source);
            }

            public NewVerifyReceiptResponse[] newArray(int size) {
                return new NewVerifyReceiptResponse[size];
            }
        };
    }

    public NewVerifyReceiptResponse() {
        super();
    }

    private NewVerifyReceiptResponse(Parcel source) {
        super();
        // The nested object is read first, with a class loader limited to NewDealReceiptInfo,
        // because writeToParcel writes it first.
        this.newDealReceiptInfo = (NewDealReceiptInfo) source.readParcelable(new SingleClassLoader(NewDealReceiptInfo.class));
        this.message = source.readString();
        this.verified = source.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int id = unarchiver.readMemberHash16();
            // A tag of zero or below marks the end of the member list.
            if (id <= 0) {
                break;
            }

            switch (id) {
                case 3012: {
                    this.message = unarchiver.readString();
                    continue;
                }
                case 3602: {
                    this.verified = unarchiver.readBoolean();
                    continue;
                }
                case 48410: {
                    this.newDealReceiptInfo = unarchiver.readObject(NewDealReceiptInfo.DECODER);
                    continue;
                }
                default: {
                    // An unknown member is skipped whole, so the next readMemberHash16 starts at a
                    // tag boundary.
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.newDealReceiptInfo, flags);
        out.writeString(this.message);
        // The boolean is stored as 1 or 0, and the Parcel constructor treats only 1 as true.
        out.writeInt(this.verified ? 1 : 0);
    }
}
