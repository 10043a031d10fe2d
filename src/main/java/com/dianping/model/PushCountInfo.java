/*
 * Holds two counts: the number of people pushed to and the number not pushed to. DECODER makes an
 * instance for token 65015, and decode fills it from keyed ints. The Parcel form carries the two
 * ints in a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 推送用户数
 */
public class PushCountInfo implements Parcelable, Decoding {
    public static final DecodingFactory<PushCountInfo> DECODER = new DecodingFactory<PushCountInfo>() {
        public PushCountInfo[] createArray(int size) {
            return new PushCountInfo[size];
        }

        public PushCountInfo createInstance(int token) {
            if (token == 65015) {
                return new PushCountInfo();
            }
            return null;
        }
    };
    public static final Creator<PushCountInfo> CREATOR = new Creator<PushCountInfo>() {
        public PushCountInfo createFromParcel(Parcel parcel) {
            return new PushCountInfo(parcel);
        }

        public PushCountInfo[] newArray(int size) {
            return new PushCountInfo[size];
        }
    };
    public int notPushPeorpleCount;
    public int pushPeopleCount;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            if (memberToken <= 0) {
                // A non-positive key ends decoding; a count whose key is absent stays 0.
                return;
            }
            switch (memberToken) {
                case 22661:
                    this.notPushPeorpleCount = unarchiver.readInt();
                    break;
                case 46547:
                    this.pushPeopleCount = unarchiver.readInt();
                    break;
                default:
                    // Other keys are skipped, so the two counts can be read from among extra
                    // members.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // notPushPeorpleCount goes first, and the constructor reads it first. Because both are
        // ints, a mismatch would swap the counts without any error: 30 pushed and 5 not pushed
        // would read back as 5 and 30.
        parcel.writeInt(this.notPushPeorpleCount);
        parcel.writeInt(this.pushPeopleCount);
    }

    public int describeContents() {
        return 0;
    }

    private PushCountInfo(Parcel parcel) {
        this.notPushPeorpleCount = parcel.readInt();
        this.pushPeopleCount = parcel.readInt();
    }

    public PushCountInfo() {
    }
}
