/*
 * Holds a push notification switch: an on/off status with start and end times kept as strings.
 * DECODER creates an instance for token 6415, and decode fills it from keyed members.
 * writeToParcel and the private constructor copy endTime, startTime and status in one shared
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 推送开关模型
 */
public class PushCongfig implements Parcelable, Decoding {
    public static final DecodingFactory<PushCongfig> DECODER = new DecodingFactory<PushCongfig>() {
        public PushCongfig[] createArray(int size) {
            return new PushCongfig[size];
        }

        public PushCongfig createInstance(int token) {
            if (token == 6415) {
                return new PushCongfig();
            }
            return null;
        }
    };
    public static final Creator<PushCongfig> CREATOR = new Creator<PushCongfig>() {
        public PushCongfig createFromParcel(Parcel parcel) {
            return new PushCongfig(parcel);
        }

        public PushCongfig[] newArray(int size) {
            return new PushCongfig[size];
        }
    };
    public String endTime;
    public String startTime;
    public boolean status;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            if (memberToken <= 0) {
                // Decoding ends at a non-positive key; if their keys never come, status stays
                // false and the times stay null.
                return;
            }
            switch (memberToken) {
                case 324:
                    this.endTime = unarchiver.readString();
                    break;
                case 10272:
                    // The switch state is read as a boolean from the stream but carried in the
                    // Parcel as an int, with 1 meaning on.
                    this.status = unarchiver.readBoolean();
                    break;
                case 21160:
                    this.startTime = unarchiver.readString();
                    break;
                default:
                    // Values under unrecognized keys are skipped so decoding continues.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.endTime);
        parcel.writeString(this.startTime);
        parcel.writeInt(this.status ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    private PushCongfig(Parcel parcel) {
        // Must read in write order: endTime, startTime, status. Swapping the two strings would
        // swap the time window without any error.
        this.endTime = parcel.readString();
        this.startTime = parcel.readString();
        this.status = parcel.readInt() == 1;
    }

    public PushCongfig() {
    }
}
