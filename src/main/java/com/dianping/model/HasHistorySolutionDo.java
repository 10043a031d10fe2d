/*
 * Carries a single hasHistorySolution flag. decode fills it from the archive stream, and the
 * Parcel form stores it as one int. DECODER builds an instance only for type code 0xd0d2 and
 * returns null for every other code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HasHistorySolutionDo implements Parcelable, Decoding {
    public boolean hasHistorySolution;
    public static final DecodingFactory<HasHistorySolutionDo> DECODER = new DecodingFactory<HasHistorySolutionDo>() {
        public HasHistorySolutionDo[] createArray(int size) {
            return new HasHistorySolutionDo[size];
        }

        public HasHistorySolutionDo createInstance(int type) {
            switch (type) {
                case 0x0000d0d2:
                    return new HasHistorySolutionDo();
            }
            return null;
        }
    };

    public static final Creator<HasHistorySolutionDo> CREATOR = new Creator<HasHistorySolutionDo>() {
        public HasHistorySolutionDo createFromParcel(Parcel source) {
            return new HasHistorySolutionDo(source);
        }

        public HasHistorySolutionDo[] newArray(int size) {
            return new HasHistorySolutionDo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // The loop runs until the member hash is 0 or below; hash 0x5da2 sets the flag and every
        // other member is skipped so that later keys stay aligned.
        while ((flag = decoder.readMemberHash16()) > 0) {
            switch (flag) {
                case 0x00005da2:
                    this.hasHistorySolution = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HasHistorySolutionDo() {}

    private HasHistorySolutionDo(Parcel in) {
        // The flag travels as the int 1 or 0; any int other than 1 reads back as false.
        this.hasHistorySolution = in.readInt() == 1;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly one int, which is all the private Parcel constructor reads back.
        dest.writeInt(this.hasHistorySolution ? 1 : 0);
    }
}
