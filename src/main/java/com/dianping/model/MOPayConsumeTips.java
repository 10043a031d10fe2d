/*
 * Wraps a single String array. It is decoded from a keyed archive when DECODER sees type code
 * 28285, or copied through a Parcel with writeStringArray and createStringArray.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MOPayConsumeTips implements Parcelable, Decoding {
    public static final DecodingFactory<MOPayConsumeTips> DECODER = new DecodingFactory<MOPayConsumeTips>() {
        public MOPayConsumeTips[] createArray(int size) {
            return new MOPayConsumeTips[size];
        }

        public MOPayConsumeTips createInstance(int type) {
            return type == 28285 ? new MOPayConsumeTips() : null;
        }
    };
    public static final Creator<MOPayConsumeTips> CREATOR = new Creator<MOPayConsumeTips>() {
        public MOPayConsumeTips createFromParcel(Parcel source) {
            return new MOPayConsumeTips(source);
        }

        public MOPayConsumeTips[] newArray(int size) {
            return new MOPayConsumeTips[size];
        }
    };
    public String[] list;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId > 0) {
                switch (memberId) {
                    case 9370:
                        // Only key 9370 is recognised, and every other member is skipped. If 9370
                        // never appears, list stays null.
                        this.list = unarchiver.readStringArray();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeStringArray accepts null and createStringArray returns null for it, so a list that
        // was never decoded comes back from the Parcel as null.
        out.writeStringArray(this.list);
    }

    public MOPayConsumeTips() {
    }

    private MOPayConsumeTips(Parcel in) {
        this.list = in.createStringArray();
    }
}
