/*
 * Holds four strings, customerName, adminAccount, adminPhone and adminName, plus a hasPermission
 * flag. They are filled from an archive stream by decode or from a Parcel. The Parcel layout is
 * positional: the four strings in that order, then hasPermission as 1 or 0, and the private
 * constructor reads them back the same way.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumePermissonInfo implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumePermissonInfo> DECODER = new DecodingFactory<ConsumePermissonInfo>() {

        public ConsumePermissonInfo[] createArray(int size) {
            return new ConsumePermissonInfo[size];
        }

        public ConsumePermissonInfo createInstance(int type) {
            // Only type 5055 produces an instance; every other type gives null.
            switch (type) {
                case 5055:
                    return new ConsumePermissonInfo();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumePermissonInfo> CREATOR = new Creator<ConsumePermissonInfo>() {

        public ConsumePermissonInfo createFromParcel(Parcel source) {
            return new ConsumePermissonInfo(source);
        }

        public ConsumePermissonInfo[] newArray(int size) {
            return new ConsumePermissonInfo[size];
        }
    };

    public String customerName;

    public String adminAccount;

    public String adminPhone;

    public String adminName;

    public boolean hasPermission;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            // Each known hash fills one field in whatever order members arrive; unknown hashes are
            // skipped, and a hash of zero or below ends the object.
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                case 16771:
                    adminPhone = u.readString();
                    break;
                case 21044:
                    hasPermission = u.readBoolean();
                    break;
                case 23402:
                    adminAccount = u.readString();
                    break;
                case 40155:
                    customerName = u.readString();
                    break;
                case 43750:
                    adminName = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The four strings are written back to back. If this order and the private constructor's
        // order differ, values end up in the wrong fields, for example adminPhone landing in
        // adminName, with no error raised.
        out.writeString(customerName);
        out.writeString(adminAccount);
        out.writeString(adminPhone);
        out.writeString(adminName);
        // The flag is written last as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(hasPermission ? 1 : 0);
    }

    /**
     * Leaves every string null and hasPermission false until decode or a caller sets them.
     */
    public ConsumePermissonInfo() {
    }

    /**
     * Reads in the same order writeToParcel wrote, so a null string written by writeString comes
     * back as null.
     */
    private ConsumePermissonInfo(Parcel in) {
        customerName = in.readString();
        adminAccount = in.readString();
        adminPhone = in.readString();
        adminName = in.readString();
        hasPermission = (in.readInt() == 1);
    }
}
