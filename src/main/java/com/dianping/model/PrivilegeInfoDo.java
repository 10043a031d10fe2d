/*
 * Pairs a moduleName with a FunctionInfoDoList and reads it from the archive stream or an Android
 * Parcel. Unlike the tagged models, its parcel form has no tags or terminator. writeToParcel
 * writes the two members in a fixed order, and the private Parcel constructor must read them back
 * in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PrivilegeInfoDo implements Parcelable, Decoding {
    public static final DecodingFactory<PrivilegeInfoDo> DECODER = new DecodingFactory<PrivilegeInfoDo>() {
        public PrivilegeInfoDo[] createArray(int len) {
            return new PrivilegeInfoDo[len];
        }

        // Any type other than the matching code returns null instead of an instance.
        public PrivilegeInfoDo createInstance(int type) {
            if (type == 56886) {
                return new PrivilegeInfoDo();
            }
            return null;
        }
    };
    public static final Creator<PrivilegeInfoDo> CREATOR = new Creator<PrivilegeInfoDo>() {
        public PrivilegeInfoDo[] newArray(int size) {
            return new PrivilegeInfoDo[size];
        }

        public PrivilegeInfoDo createFromParcel(Parcel source) {
            return new PrivilegeInfoDo(source);
        }
    };
    public FunctionInfoDoList functionInfoDoList;
    public String moduleName;

    public void decode(Unarchiver archiver) throws ArchiveException {
        while (true) {
            int i = archiver.readMemberHash16();
            // Unknown member tags are skipped; a tag of zero or less ends decoding.
            if (i > 0) {
                switch (i) {
                    case 6598:
                        this.moduleName = archiver.readString();
                        break;
                    case 23275:
                        this.functionInfoDoList = archiver.readObject(FunctionInfoDoList.DECODER);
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
        // The list goes first and the name second; the Parcel constructor relies on this order.
        out.writeParcelable(this.functionInfoDoList, flags);
        out.writeString(this.moduleName);
    }

    /**
     * Leaves both members null until decode fills them.
     */
    public PrivilegeInfoDo() {
    }

    private PrivilegeInfoDo(Parcel source) {
        this.functionInfoDoList = (FunctionInfoDoList) source.readParcelable(new SingleClassLoader(FunctionInfoDoList.class));
        this.moduleName = source.readString();
    }
}
