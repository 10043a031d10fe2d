/*
 * Carries a message string and a boolean status decoded from an archive stream, and parcels them
 * for Android. DECODER creates an instance only for type id 26785 and returns null for any other.
 * The parcel form is positional, message then status, and the private Parcel constructor reads
 * them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class TuanMerchantAppPicResp implements Parcelable, Decoding {

    public static final DecodingFactory<TuanMerchantAppPicResp> DECODER = new DecodingFactory<TuanMerchantAppPicResp>() {
        public TuanMerchantAppPicResp[] createArray(int size) {
            return (new TuanMerchantAppPicResp[size]);
        }

        public TuanMerchantAppPicResp createInstance(int type) {
            if (type == 26785) {
                return new TuanMerchantAppPicResp();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<TuanMerchantAppPicResp> CREATOR = new Parcelable.Creator<TuanMerchantAppPicResp>() {
        public TuanMerchantAppPicResp createFromParcel(Parcel in) {
            return new TuanMerchantAppPicResp(in);
        }

        @Override
        public TuanMerchantAppPicResp[] newArray(int size) {
            return new TuanMerchantAppPicResp[size];
        }
    };

    /**
     * <p>The message.
     */
    public String message;

    /**
     * <p>The status.
     */
    public boolean status;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Reads keys until zero or less. Unknown members are skipped; a missing status stays false
        // and a missing message stays null.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // Message
                case 3012:
                    message = decoder.readString();
                    break;
                // Status
                case 10272:
                    status = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.message);
        // status goes out as the int 1 or 0. The constructor maps 1 back to true and anything else
        // to false.
        out.writeInt(this.status? 1: 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TuanMerchantAppPicResp() {

    }

    private TuanMerchantAppPicResp(Parcel in) {
        // Must read message first, because writeToParcel wrote it first; reversing the reads would
        // hand the string's bytes to readInt.
        message = in.readString();
        status = in.readInt() == 1;
    }
}
