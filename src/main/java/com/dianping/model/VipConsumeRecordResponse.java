/*
 * Decodes a two-field response, openUrl and isOpen, from an Unarchiver stream and moves it between
 * components as a Parcel. decode loops over member hashes, assigning the two known ones, skipping
 * any other member, and stopping at the first hash that is zero or negative. The Parcel format is
 * positional, with the string first and then the flag as an int, and the private constructor reads
 * them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class VipConsumeRecordResponse implements Parcelable, Decoding {

    public static final DecodingFactory<VipConsumeRecordResponse> DECODER = new DecodingFactory<VipConsumeRecordResponse>() {
        @Override
        public VipConsumeRecordResponse[] createArray(int size) {
            return new VipConsumeRecordResponse[size];
        }

        @Override
        public VipConsumeRecordResponse createInstance(int memberIndex) {
            // Type index 42731 is the only one accepted; every other index returns null.
            if (memberIndex != 42731) {
                return null;
            }
            return new VipConsumeRecordResponse();
        }
    };

    public static final Parcelable.Creator<VipConsumeRecordResponse> CREATOR = new Parcelable.Creator<VipConsumeRecordResponse>() {

        public VipConsumeRecordResponse[] newArray(int size) {
            return new VipConsumeRecordResponse[size];
        }


        public VipConsumeRecordResponse createFromParcel(Parcel source) {
            return new VipConsumeRecordResponse(source);
        }
    };

    public String openUrl;
    public boolean isOpen;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A non-positive hash ends the members; openUrl stays null and isOpen stays false if
            // they never arrive.
            if (hash16 <= 0) {
                return;
            }

            switch (hash16) {
                case 28095:
                    this.isOpen = unarchiver.readBoolean();
                    break;
                case 46408:
                    this.openUrl = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(this.openUrl);
        // The flag is stored as 1 or 0 and must come after openUrl, because the private
        // constructor reads the string first.
        parcel.writeInt(this.isOpen ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VipConsumeRecordResponse() {
    }

    private VipConsumeRecordResponse(Parcel source) {
        this.openUrl = source.readString();
        // Only 1 reads as true, matching the 1/0 written by writeToParcel.
        this.isOpen = source.readInt() == 1;
    }

}
