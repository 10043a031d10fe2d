/*
 * Holds a list of serial-number strings that can be filled from an archive stream through decode
 * or passed between Android components as a Parcelable. DECODER creates an instance only for type
 * id 27285, and decode then fills the array. The Parcel constructor and writeToParcel carry only
 * that one array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class QRReceiptVerifyResponse implements Parcelable, Decoding {

    public static final DecodingFactory<QRReceiptVerifyResponse> DECODER = new DecodingFactory<QRReceiptVerifyResponse>() {
        @Override
        public QRReceiptVerifyResponse[] createArray(int len) {
            return new QRReceiptVerifyResponse[len];
        }

        @Override
        public QRReceiptVerifyResponse createInstance(int type) {
            // Any other type id gets null, so a caller using this factory must expect null when
            // the type does not match.
            if (type == 27285) {
                return new QRReceiptVerifyResponse();
            }
            return null;
        }
    };

    public java.lang.String[] serialNumberList;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Reads member hashes until one is zero or negative; if the stream has no member 26669,
        // serialNumberList stays null.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 26669:
                    serialNumberList = decoder.readStringArray();
                    break;
                default:
                    // Unknown members are skipped as whole objects, so the reader stays positioned
                    // at the next hash.
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<QRReceiptVerifyResponse> CREATOR = new Parcelable.Creator<QRReceiptVerifyResponse>() {
        @Override
        public QRReceiptVerifyResponse createFromParcel(Parcel in) {
            return new QRReceiptVerifyResponse(in);
        }

        @Override
        public QRReceiptVerifyResponse[] newArray(int size) {
            return new QRReceiptVerifyResponse[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // A null array round-trips as null through createStringArray in the Parcel constructor.
        out.writeStringArray(serialNumberList);
    }

    public QRReceiptVerifyResponse() {
    }

    private QRReceiptVerifyResponse(Parcel in) {
        this.serialNumberList = in.createStringArray();
    }
}
