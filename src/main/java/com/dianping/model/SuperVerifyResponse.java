/*
 * Holds one list of strings decoded from an archive stream and carries it between Android
 * components as a Parcelable. DECODER builds an empty instance only for type id 60371 and returns
 * null for any other id. decode then fills the list from members read off the Unarchiver. The
 * parcel form is positional: writeToParcel writes the array, and the private Parcel constructor
 * reads it back from the same slot.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SuperVerifyResponse implements Parcelable, Decoding {

    public static final DecodingFactory<SuperVerifyResponse> DECODER = new DecodingFactory<SuperVerifyResponse>() {
        public SuperVerifyResponse[] createArray(int size) {
            return (new SuperVerifyResponse[size]);
        }

        public SuperVerifyResponse createInstance(int type) {
            if (type == 60371) {
                return new SuperVerifyResponse();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<SuperVerifyResponse> CREATOR = new Parcelable.Creator<SuperVerifyResponse>() {
        public SuperVerifyResponse createFromParcel(Parcel in) {
            return new SuperVerifyResponse(in);
        }

        @Override
        public SuperVerifyResponse[] newArray(int size) {
            return new SuperVerifyResponse[size];
        }
    };

    /**
     * <p>The successSerialNumberList.
     */
    public String[] successSerialNumberList;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Reads member keys until the decoder returns zero or less. Any key not matched is skipped
        // whole, so the stream stays aligned for the next key.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                case 57352:
                    successSerialNumberList = decoder.readStringArray();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(this.successSerialNumberList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SuperVerifyResponse() {

    }

    private SuperVerifyResponse(Parcel in) {
        successSerialNumberList = in.createStringArray();
    }
}
