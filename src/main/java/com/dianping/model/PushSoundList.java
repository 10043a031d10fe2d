/*
 * Wraps an array of PushSound values under a single member. Each element is decoded through
 * PushSound.DECODER, and the whole array passes through a Parcel as a typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushSoundList implements Parcelable, Decoding {

    public static final DecodingFactory<PushSoundList> DECODER = new DecodingFactory<PushSoundList>() {
        public PushSoundList[] createArray(int size) {
            return new PushSoundList[size];
        }

        public PushSoundList createInstance(int list) {
            // Returns an instance only for 62761, and null otherwise.
            return (list == 62761) ? new PushSoundList() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushSoundList> CREATOR = new Parcelable.Creator<PushSoundList>() {
        public PushSoundList createFromParcel(Parcel parcel) {
            return new PushSoundList(parcel);
        }

        public PushSoundList[] newArray(int size) {
            return new PushSoundList[size];
        }
    };
    /**
     * 铃声列表
     */
    public PushSound[] list;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // Hash 9370 is the only member read; everything else is skipped until a hash of zero
            // or less arrives.
            int list = i.readMemberHash16();
            if (list <= 0) {
                break;
            }
            switch (list) {
                case 9370:
                    // The whole array is replaced each time, so a repeated 9370 keeps only the
                    // last array.
                    this.list = i.readArray(PushSound.DECODER);
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1, and createTypedArray reads it back as null, so null
        // and empty arrays stay distinct.
        dest.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushSoundList() {
    }

    /**
     * 用于 PushSoundList 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushSoundList(Parcel source) {
        list = source.createTypedArray(PushSound.CREATOR);
    }
}
