/*
 * Holds the outcome of a privilege check: whether the user has the privilege, plus a customer name
 * and an admin's name, phone and account. Instances come from one of two places. From the archive
 * stream, DECODER creates an empty object and decode fills it member by member. From an Android
 * Parcel, CREATOR rebuilds one through the private constructor. The parcel writer and the parcel
 * constructor share one fixed field order, and the two must stay in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 权限校验
 */
public class PrivilegeResult implements Parcelable, Decoding {
    public static final DecodingFactory<PrivilegeResult> DECODER = new DecodingFactory<PrivilegeResult>() {
        public PrivilegeResult[] createArray(int size) {
            return new PrivilegeResult[size];
        }

        public PrivilegeResult createInstance(int token) {
            // Only token 16080 yields an instance; any other token gives null, so callers of this
            // factory must handle a null result.
            if (token == 16080) {
                return new PrivilegeResult();
            }
            return null;
        }
    };
    public static final Creator<PrivilegeResult> CREATOR = new Creator<PrivilegeResult>() {
        public PrivilegeResult createFromParcel(Parcel parcel) {
            return new PrivilegeResult(parcel);
        }

        public PrivilegeResult[] newArray(int size) {
            return new PrivilegeResult[size];
        }
    };
    public String adminPhone;
    public String customerName;
    public String adminAccount;
    public String adminName;
    public boolean hasPrivilege;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            // A non-positive member key ends the object, and any member not seen keeps its Java
            // default (null strings, false).
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 16771:
                    this.adminPhone = unarchiver.readString();
                    break;
                case 20062:
                    this.hasPrivilege = unarchiver.readBoolean();
                    break;
                case 23402:
                    this.adminAccount = unarchiver.readString();
                    break;
                case 40155:
                    this.customerName = unarchiver.readString();
                    break;
                case 43750:
                    this.adminName = unarchiver.readString();
                    break;
                default:
                    // Values under unknown keys are skipped so later members are still read in
                    // line.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.customerName);
        parcel.writeString(this.adminName);
        parcel.writeString(this.adminPhone);
        parcel.writeString(this.adminAccount);
        // The boolean travels as an int, 1 for true and 0 for false; the constructor treats only 1
        // as true.
        parcel.writeInt(this.hasPrivilege ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    private PrivilegeResult(Parcel parcel) {
        // Reads follow exactly the order writeToParcel wrote: customerName, adminName, adminPhone,
        // adminAccount, then the flag. Swapping any two strings here would silently swap their
        // values.
        this.customerName = parcel.readString();
        this.adminName = parcel.readString();
        this.adminPhone = parcel.readString();
        this.adminAccount = parcel.readString();
        this.hasPrivilege = parcel.readInt() == 1;
    }

    public PrivilegeResult() {
    }
}
