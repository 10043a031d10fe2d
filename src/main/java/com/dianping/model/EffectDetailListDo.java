/*
 * Wraps one array of EffectDetailDo, read from an Unarchiver stream through EffectDetailDo.DECODER
 * and written to or rebuilt from a Parcel as a typed array with EffectDetailDo.CREATOR. Its list
 * key is the same one DealGroupSaleDoList uses for its own list.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class EffectDetailListDo implements Parcelable, Decoding {
    public static final DecodingFactory<EffectDetailListDo> DECODER = new DecodingFactory<EffectDetailListDo>() {
        public EffectDetailListDo[] createArray(int size) {
            return new EffectDetailListDo[size];
        }

        public EffectDetailListDo createInstance(int type) {
            // Any other type code yields null.
            return 15958 == type ? new EffectDetailListDo() : null;
        }
    };
    public static final Creator<EffectDetailListDo> CREATOR = new Creator<EffectDetailListDo>() {
        public EffectDetailListDo createFromParcel(Parcel source) {
            return new EffectDetailListDo(source);
        }

        public EffectDetailListDo[] newArray(int size) {
            return new EffectDetailListDo[size];
        }
    };
    public EffectDetailDo[] list;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 9370:
                    // If the stream lacks this key, list stays null, and the Parcel round trip
                    // keeps it null.
                    this.list = decoder.readArray(EffectDetailDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The typed array is the only content, so the constructor's single createTypedArray call
        // reads back everything written here.
        dest.writeTypedArray(this.list, flags);
    }

    public EffectDetailListDo() {}

    private EffectDetailListDo(Parcel source) {
        this.list = source.createTypedArray(EffectDetailDo.CREATOR);
    }
}
