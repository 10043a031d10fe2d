/*
 * Wraps a single integer, bankcardBusinessType, decoded from the archive stream under key 24705 or
 * carried through a Parcel as one int.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BankcardBusinessTypeItem implements Parcelable, Decoding {

    public static final DecodingFactory<BankcardBusinessTypeItem> DECODER = new DecodingFactory<BankcardBusinessTypeItem>() {
        public BankcardBusinessTypeItem[] createArray(int size) {
            return (new BankcardBusinessTypeItem[size]);
        }

        // Only type code 32505 produces an instance; any other code returns null.
        public BankcardBusinessTypeItem createInstance(int type) {
            switch (type) {
                case 32505:
                    return new BankcardBusinessTypeItem();
                default:
                    return null;
            }
        }
    };

    public static final Creator<BankcardBusinessTypeItem> CREATOR = new Creator<BankcardBusinessTypeItem>() {
        @Override
        public BankcardBusinessTypeItem createFromParcel(Parcel source) {
            return new BankcardBusinessTypeItem(source);
        }

        @Override
        public BankcardBusinessTypeItem[] newArray(int size) {
            return new BankcardBusinessTypeItem[size];
        }
    };

    public int bankcardBusinessType;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key/value pairs until a key of zero or less, skipping unknown ones; if key 24705
        // never appears, bankcardBusinessType stays 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 24705:
                    bankcardBusinessType = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public BankcardBusinessTypeItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // This is the only value written, so the private constructor reads exactly one int back.
        parcel.writeInt(bankcardBusinessType);
    }

    private BankcardBusinessTypeItem(Parcel source) {
        bankcardBusinessType = source.readInt();
    }
}
