/*
 * Carries push setup data: a time window given both as int stamps and as strings, lists of text
 * and promotion options, an audience description with a nested PushPeopleInfo, two counts and a
 * push type. decode fills it from the keyed archive stream by member hash and hands nested data to
 * the SelectElement, PromotionType and PushPeopleInfo decoders. The Parcel path writes and reads
 * all eleven fields in one fixed order, and nested values go through their own Parcelable code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushSetUpInfo implements Parcelable, Decoding {

    public static final DecodingFactory<PushSetUpInfo> DECODER = new DecodingFactory<PushSetUpInfo>() {
        public PushSetUpInfo[] createArray(int size) {
            return new PushSetUpInfo[size];
        }

        // Yields a fresh instance only when passed 48566, and null for any other value.
        public PushSetUpInfo createInstance(int needShowPushCount) {
            return (needShowPushCount == 48566) ? new PushSetUpInfo() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushSetUpInfo> CREATOR = new Parcelable.Creator<PushSetUpInfo>() {
        public PushSetUpInfo createFromParcel(Parcel parcel) {
            return new PushSetUpInfo(parcel);
        }

        public PushSetUpInfo[] newArray(int size) {
            return new PushSetUpInfo[size];
        }
    };
    /**
     * 是否展示"次接收推送"
     */
    public int needShowPushCount;
    /**
     * 需要推送完成时间戳
     */
    public int needPushFinishTime;

    /**
     * 需要推送开始的时间戳
     */
    public int needPushStartTime;

    /**
     * 推送的结束时间
     */
    public String pushEndTime;

    /**
     * 推送的开始时间
     */
    public String pushStartTime;

    /**
     * 推送文案列表
     */
    public SelectElement[] pushTextList;

    /**
     * 推送营销方式 列表
     */
    public PromotionType[] promotionTypeList;

    /**
     * 需要推送人群的分组描述
     */
    public String pushUserGroupDesc;

    /**
     * 人群标签信息
     */
    public PushPeopleInfo pushPeopleInfo;

    /**
     * 需要推送总人数
     */
    public int pushPeopleCount;
    /**
     * 推送类型
     */
    public int pushType;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The loop variable holds a member hash, not the field of the same name; the field is
            // set only under case 29704, through this.needShowPushCount.
            int needShowPushCount = i.readMemberHash16();
            if (needShowPushCount <= 0) {
                break;
            }
            switch (needShowPushCount) {
                case 773:
                    this.needPushFinishTime = i.readInt();
                    continue;
                case 1409:
                    this.needPushStartTime = i.readInt();
                    continue;
                case 19878:
                    this.pushUserGroupDesc = i.readString();
                    continue;
                case 22274:
                    this.pushEndTime = i.readString();
                    continue;
                case 29704:
                    this.needShowPushCount = i.readInt();
                    continue;
                case 35869:
                    this.pushTextList = i.readArray(SelectElement.DECODER);
                    continue;
                case 37921:
                    this.pushType = i.readInt();
                    continue;
                case 42628:
                    // The nested object is read through PushPeopleInfo.DECODER, whose
                    // createInstance also checks for 42628.
                    this.pushPeopleInfo = i.readObject(PushPeopleInfo.DECODER);
                    continue;
                case 44553:
                    this.pushStartTime = i.readString();
                    continue;
                case 46547:
                    this.pushPeopleCount = i.readInt();
                    continue;
                case 60389:
                    this.promotionTypeList = i.readArray(PromotionType.DECODER);
                    continue;
            }
            // Members this class does not read are consumed here, so the next readMemberHash16
            // starts at a member boundary.
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the contract with the Parcel constructor; adding or moving a write
        // without the matching read shifts every later field.
        dest.writeInt(needShowPushCount);
        dest.writeInt(needPushFinishTime);
        dest.writeInt(needPushStartTime);
        dest.writeString(pushEndTime);
        dest.writeString(pushStartTime);
        dest.writeTypedArray(pushTextList, flags);
        dest.writeTypedArray(promotionTypeList, flags);
        dest.writeString(pushUserGroupDesc);
        // A null pushPeopleInfo is written as a null Parcelable and comes back as null.
        dest.writeParcelable(pushPeopleInfo, flags);
        dest.writeInt(pushPeopleCount);
        dest.writeInt(pushType);
    }

    public int describeContents() {
        return 0;
    }

    public PushSetUpInfo() {
    }

    /**
     * 用于 PushSetUpInfo 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushSetUpInfo(Parcel source) {
        needShowPushCount = source.readInt();
        needPushFinishTime = source.readInt();
        needPushStartTime = source.readInt();
        pushEndTime = source.readString();
        pushStartTime = source.readString();
        pushTextList = source.createTypedArray(SelectElement.CREATOR);
        promotionTypeList = source.createTypedArray(PromotionType.CREATOR);
        pushUserGroupDesc = source.readString();
        // Rebuilds the nested object with a SingleClassLoader for PushPeopleInfo; this read sits
        // ninth to match the writeParcelable call.
        pushPeopleInfo = source.readParcelable(new SingleClassLoader(PushPeopleInfo.class));
        pushPeopleCount = source.readInt();
        pushType = source.readInt();
    }
}
