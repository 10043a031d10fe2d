/*
 * Pairs an int key with a string value. decode fills them from the archive stream, and
 * writeToParcel and the private constructor copy them across Parcels in the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KeyValueDo implements Parcelable, Decoding {

    /**
     * Only token 9317 yields an instance; other tokens yield null.
     */
    public static final DecodingFactory<KeyValueDo> DECODER = new DecodingFactory<KeyValueDo>() {

        @Override
        public KeyValueDo[] createArray(int size) {
            return new KeyValueDo[size];
        }

        @Override
        public KeyValueDo createInstance(int token) {
            if (token == 9317) {
                return new KeyValueDo();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KeyValueDo> CREATOR = new Parcelable.Creator<KeyValueDo>() {

        @Override
        public KeyValueDo createFromParcel(Parcel source) {

            return new KeyValueDo(source);
        }

        @Override
        public KeyValueDo[] newArray(int size) {

            return new KeyValueDo[size];
        }
    };

    public String value;

    public int key;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // This local key holds the member hash and shadows the field, so the int read below
            // has to be assigned through this.key.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 9790:
                this.key = decoder.readInt();
                break;
            case 42424:
                this.value = decoder.readString();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // value is written before key, and the private constructor reads them in that order.
        // Swapping one side alone would read a string slot as an int.
        dest.writeString(value);
        dest.writeInt(key);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KeyValueDo() {

    }

    private KeyValueDo(Parcel p) {
        value = p.readString();
        key = p.readInt();
    }
}
