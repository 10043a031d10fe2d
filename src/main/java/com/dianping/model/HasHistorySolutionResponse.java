/*
 * Response carrying a single hasHistorySolution flag. It uses the same member hash (0x5da2) as
 * HasHistorySolutionDo but a different type code (0x83a3) in DECODER. decode reads the flag from
 * the archive stream, and the Parcel round trip stores it as one int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HasHistorySolutionResponse implements Parcelable, Decoding {
    public boolean hasHistorySolution;
    public static final DecodingFactory<HasHistorySolutionResponse> DECODER = new DecodingFactory<HasHistorySolutionResponse>() {
        public HasHistorySolutionResponse[] createArray(int size) {
            return new HasHistorySolutionResponse[size];
        }

        public HasHistorySolutionResponse createInstance(int type) {
            switch (type) {
                // Only type code 0x83a3 produces an instance; any other code makes createInstance
                // return null.
                case 0x000083a3:
                    return new HasHistorySolutionResponse();
            }
            return null;
        }
    };

    public static final Creator<HasHistorySolutionResponse> CREATOR = new Creator<HasHistorySolutionResponse>() {
        public HasHistorySolutionResponse createFromParcel(Parcel source) {
            return new HasHistorySolutionResponse(source);
        }

        public HasHistorySolutionResponse[] newArray(int size) {
            return new HasHistorySolutionResponse[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // A hash of 0 or below ends the object; members other than 0x5da2 are consumed with
        // skipAnyObject so that the next key read lines up.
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

    public HasHistorySolutionResponse() {}

    private HasHistorySolutionResponse(Parcel in) {
        // Mirrors writeToParcel: 1 means true, and any other int read here gives false.
        this.hasHistorySolution = in.readInt() == 1;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasHistorySolution ? 1 : 0);
    }
}
