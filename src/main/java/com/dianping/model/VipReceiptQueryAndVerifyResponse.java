/*
 * Carries a single message string, filled by decode from an Unarchiver stream and passed between
 * components through a Parcel. decode takes the string under hash 3012, skips any other member,
 * and stops at the first non-positive hash. writeToParcel and the private constructor each handle
 * just that one string, so the two stay in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VipReceiptQueryAndVerifyResponse implements Parcelable, Decoding {

    public static final DecodingFactory<VipReceiptQueryAndVerifyResponse> DECODER = new DecodingFactory<VipReceiptQueryAndVerifyResponse>() {
        @Override
        public VipReceiptQueryAndVerifyResponse[] createArray(int size) {
            return new VipReceiptQueryAndVerifyResponse[size];
        }

        @Override
        public VipReceiptQueryAndVerifyResponse createInstance(int memberIndex) {
            // An object is created only for type index 10767; any other index gives null.
            if (memberIndex != 10767) {
                return null;
            }
            return new VipReceiptQueryAndVerifyResponse();
        }
    };

    public static final Parcelable.Creator<VipReceiptQueryAndVerifyResponse> CREATOR = new Parcelable.Creator<VipReceiptQueryAndVerifyResponse>() {

        public VipReceiptQueryAndVerifyResponse[] newArray(int size) {
            return new VipReceiptQueryAndVerifyResponse[size];
        }


        public VipReceiptQueryAndVerifyResponse createFromParcel(Parcel source) {
            return new VipReceiptQueryAndVerifyResponse(source);
        }
    };

    public String message;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A non-positive hash ends the member list; message remains null if hash 3012 was
            // never sent.
            if (hash16 <= 0) {
                return;
            }

            switch (hash16) {
                case 3012:
                    this.message = unarchiver.readString();
                    break;
                default:
                    // Skipping unknown members whole keeps the stream aligned for the next hash.
                    unarchiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        // The single positional value that the private constructor reads back.
        parcel.writeString(this.message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VipReceiptQueryAndVerifyResponse() {
    }

    private VipReceiptQueryAndVerifyResponse(Parcel source) {
        this.message = source.readString();
    }

}
