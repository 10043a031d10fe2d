/*
 * Represents one module switch: whether it is on, its name and its type. decode fills the fields
 * by member hash from the archive stream. The Parcel path stores the boolean as an int, then
 * writes the name, then the type.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushStatus implements Parcelable, Decoding {

    public static final DecodingFactory<PushStatus> DECODER = new DecodingFactory<PushStatus>() {
        public PushStatus[] createArray(int size) {
            return new PushStatus[size];
        }

        public PushStatus createInstance(int moduleStatus) {
            // Only 56784 yields a new instance; other values give null.
            return (moduleStatus == 56784) ? new PushStatus() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushStatus> CREATOR = new Parcelable.Creator<PushStatus>() {
        public PushStatus createFromParcel(Parcel parcel) {
            return new PushStatus(parcel);
        }

        public PushStatus[] newArray(int size) {
            return new PushStatus[size];
        }
    };
    /**
     * 是否开通模块
     */
    public boolean moduleStatus;
    /**
     * 模块名称
     */
    public String moduleName;
    /**
     * 模块类型
     */
    public int moduleType;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The loop variable shadows the boolean field moduleStatus, so the assignment under
            // 24584 must use this.
            int moduleStatus = i.readMemberHash16();
            if (moduleStatus <= 0) {
                break;
            }
            switch (moduleStatus) {
                case 6598:
                    this.moduleName = i.readString();
                    continue;
                case 11538:
                    this.moduleType = i.readInt();
                    continue;
                case 24584:
                    this.moduleStatus = i.readBoolean();
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // true is written as 1 and false as 0.
        dest.writeInt(moduleStatus ? 1 : 0);
        dest.writeString(moduleName);
        dest.writeInt(moduleType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushStatus() {
    }

    /**
     * 用于 PushStatus 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushStatus(Parcel source) {
        // Only an int of exactly 1 becomes true; any other value read back becomes false. Reads
        // follow the write order: status, name, type.
        moduleStatus = source.readInt() == 1;
        moduleName = source.readString();
        moduleType = source.readInt();
    }
}
