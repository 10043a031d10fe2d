/*
 * Holds a push audience: two lists of GroupTag entries and a count of people who can be reached.
 * The object is filled either from a keyed archive stream or from an Android Parcel. DECODER
 * creates empty instances that decode then fills by member hash, and CREATOR rebuilds instances
 * through the private Parcel constructor. writeToParcel and that constructor must keep the same
 * field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushPeopleInfo implements Parcelable, Decoding {

    public static final DecodingFactory<PushPeopleInfo> DECODER = new DecodingFactory<PushPeopleInfo>() {
        public PushPeopleInfo[] createArray(int size) {
            return new PushPeopleInfo[size];
        }

        // Returns a new instance only for 42628, the same value PushSetUpInfo.decode switches on
        // before reading its pushPeopleInfo; any other value yields null.
        public PushPeopleInfo createInstance(int peopleCount) {
            return (peopleCount == 42628) ? new PushPeopleInfo() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushPeopleInfo> CREATOR = new Parcelable.Creator<PushPeopleInfo>() {
        public PushPeopleInfo createFromParcel(Parcel parcel) {
            return new PushPeopleInfo(parcel);
        }

        public PushPeopleInfo[] newArray(int size) {
            return new PushPeopleInfo[size];
        }
    };

    /**
     * 推送范围信息列表
     */
    public GroupTag[] distanceTagList;
    /**
     * 人群标签列表
     */
    public GroupTag[] peopleTagList;
    /**
     * 可触达人数
     */
    public int peopleCount;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        // Reads member hashes until one is zero or negative. Each known hash reads its value into
        // the matching field, and a repeated hash overwrites the earlier value. An unknown hash
        // falls through to skipAnyObject, so its value is consumed and the next hash lines up.
        // Fields never seen keep their defaults, null or 0.
        while (true) {
            int hash16 = i.readMemberHash16();
            if (hash16 <= 0) {
                break;
            }
            switch (hash16) {
                case 892:
                    distanceTagList = i.readArray(GroupTag.DECODER);
                    continue;
                case 32064:
                    peopleTagList = i.readArray(GroupTag.DECODER);
                    continue;
                case 45472:
                    peopleCount = i.readInt();
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: distance tags, then people tags, then the
        // count.
        dest.writeTypedArray(distanceTagList, flags);
        dest.writeTypedArray(peopleTagList, flags);
        dest.writeInt(peopleCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushPeopleInfo() {
    }

    /**
     * 用于 PushPeopleInfo 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushPeopleInfo(Parcel source) {
        distanceTagList = source.createTypedArray(GroupTag.CREATOR);
        peopleTagList = source.createTypedArray(GroupTag.CREATOR);
        peopleCount = source.readInt();
    }
}
