/*
 * Wraps an array of PrivilegeInfoDo and reads it from the archive stream, where the array sits
 * under one tag, or from an Android Parcel, where it is the only content. Each element is decoded
 * or unparcelled through PrivilegeInfoDo's own DECODER or CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PrivilegeInfoDoList implements Parcelable, Decoding {
    public static final DecodingFactory<PrivilegeInfoDoList> DECODER = new DecodingFactory<PrivilegeInfoDoList>() {
        public PrivilegeInfoDoList[] createArray(int len) {
            return new PrivilegeInfoDoList[len];
        }

        // Returns null for any type other than the matching code.
        public PrivilegeInfoDoList createInstance(int type) {
            if (type == 9673) {
                return new PrivilegeInfoDoList();
            }
            return null;
        }
    };
    public static final Creator<PrivilegeInfoDoList> CREATOR = new Creator<PrivilegeInfoDoList>() {
        public PrivilegeInfoDoList[] newArray(int size) {
            return new PrivilegeInfoDoList[size];
        }

        public PrivilegeInfoDoList createFromParcel(Parcel source) {
            return new PrivilegeInfoDoList(source);
        }
    };
    public PrivilegeInfoDo[] list;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.readMemberHash16();
            if (i > 0) {
                switch (i) {
                    case 9370:
                        // Each element is decoded by PrivilegeInfoDo.DECODER.
                        this.list = archiver.readArray(PrivilegeInfoDo.DECODER);
                        break;
                    default:
                        archiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Written as a typed array so that createTypedArray can read it back
        out.writeTypedArray(this.list, flags);
    }

    /**
     * list stays null until decode or the Parcel constructor sets it.
     */
    public PrivilegeInfoDoList() {
    }

    private PrivilegeInfoDoList(Parcel source) {
        // A null list written by writeToParcel reads back as null here, since createTypedArray
        // returns null for it.
        this.list = source.createTypedArray(PrivilegeInfoDo.CREATOR);
    }
}
