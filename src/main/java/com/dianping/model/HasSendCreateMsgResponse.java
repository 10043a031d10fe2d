/*
 * Response holding a phone number string, the interCode string and a flag for whether the message
 * was sent. decode assigns each value by its member hash, so arrival order does not matter. The
 * Parcel form is positional: writeToParcel writes phoneNo, interCode, then the flag, and the
 * private constructor reads them back in that same order. DECODER returns an instance only for
 * type code 0x6a08.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HasSendCreateMsgResponse implements Parcelable, Decoding {
    public String phoneNo;
    public String interCode;
    public boolean hasSendMsg;
    public static final DecodingFactory<HasSendCreateMsgResponse> DECODER = new DecodingFactory<HasSendCreateMsgResponse>() {
        public HasSendCreateMsgResponse[] createArray(int size) {
            return new HasSendCreateMsgResponse[size];
        }

        public HasSendCreateMsgResponse createInstance(int type) {
            switch (type) {
                case 0x00006a08:
                    return new HasSendCreateMsgResponse();
            }
            return null;
        }
    };

    public static final Creator<HasSendCreateMsgResponse> CREATOR = new Creator<HasSendCreateMsgResponse>() {
        public HasSendCreateMsgResponse createFromParcel(Parcel source) {
            return new HasSendCreateMsgResponse(source);
        }

        public HasSendCreateMsgResponse[] newArray(int size) {
            return new HasSendCreateMsgResponse[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // The loop ends at the first hash of 0 or below; unknown members are skipped so that the
        // ones after them still decode.
        while ((flag = decoder.readMemberHash16()) > 0) {
            switch (flag) {
                case 0x00000415:
                    this.phoneNo = decoder.readString();
                    break;
                case 0x00004d9e:
                    this.interCode = decoder.readString();
                    break;
                case 0x00001707:
                    this.hasSendMsg = decoder.readBoolean();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HasSendCreateMsgResponse() {}

    /**
     * Reads must match writeToParcel one for one; swapping the two string reads would silently
     * exchange phoneNo and interCode, since both are strings.
     */
    private HasSendCreateMsgResponse(Parcel in) {
        this.phoneNo = in.readString();
        this.interCode = in.readString();
        // The boolean is stored as an int, and only 1 reads as true.
        this.hasSendMsg = in.readInt() == 1;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNo);
        dest.writeString(this.interCode);
        dest.writeInt(this.hasSendMsg ? 1 : 0);
    }
}
