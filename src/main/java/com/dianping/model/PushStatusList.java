/*
 * Holds a list of PushStatus module switches. The list is decoded under member hash 9370 through
 * PushStatus.DECODER and sent through a Parcel as a typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushStatusList implements Parcelable, Decoding {

    public static final DecodingFactory<PushStatusList> DECODER = new DecodingFactory<PushStatusList>() {
        public PushStatusList[] createArray(int size) {
            return new PushStatusList[size];
        }

        public PushStatusList createInstance(int list) {
            // Creates an instance only for 25847, and null for anything else.
            return (list == 25847) ? new PushStatusList() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushStatusList> CREATOR = new Parcelable.Creator<PushStatusList>() {
        public PushStatusList createFromParcel(Parcel parcel) {
            return new PushStatusList(parcel);
        }

        public PushStatusList[] newArray(int size) {
            return new PushStatusList[size];
        }
    };
    /**
     * 模块开关列表
     */
    public PushStatus[] list;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            int list = i.readMemberHash16();
            if (list <= 0) {
                break;
            }
            // Uses the same member hash 9370 as PushSoundList's list, but here the elements decode
            // as PushStatus.
            switch (list) {
                case 9370:
                    this.list = i.readArray(PushStatus.DECODER);
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing a typed array keeps null distinct from empty; the constructor reads it back with
        // PushStatus.CREATOR.
        dest.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushStatusList() {
    }

    /**
     * 用于 PushStatusList 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushStatusList(Parcel source) {
        list = source.createTypedArray(PushStatus.CREATOR);
    }
}
