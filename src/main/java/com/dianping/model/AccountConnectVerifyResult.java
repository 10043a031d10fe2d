/*
 * Holds one flag saying whether an account is connected, and moves it two ways. decode fills the
 * flag from a hash-keyed archive stream, and CREATOR with writeToParcel copy it across an Android
 * Parcel. DECODER lets archive readers build this type or allocate arrays of it. Its
 * createInstance returns an instance only for this type's own tag and null for any other tag.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccountConnectVerifyResult implements Parcelable, Decoding {

    public static final DecodingFactory<AccountConnectVerifyResult> DECODER = new DecodingFactory<AccountConnectVerifyResult>() {
        public AccountConnectVerifyResult[] createArray(int size) {
            return new AccountConnectVerifyResult[size];
        }

        public AccountConnectVerifyResult createInstance(int hash16) {
            return hash16 == 0x3cf4 ? new AccountConnectVerifyResult() : null;
        }
    };

    public static final Parcelable.Creator<AccountConnectVerifyResult> CREATOR = new Parcelable.Creator<AccountConnectVerifyResult>() {
        public AccountConnectVerifyResult createFromParcel(Parcel in) {
            return new AccountConnectVerifyResult(in);
        }

        public AccountConnectVerifyResult[] newArray(int size) {
            return new AccountConnectVerifyResult[size];
        }
    };

    /**
     * Reads members by their 16-bit hash until the end marker; unknown members are skipped.
     *
     * @param u the archive to read from
     * @throws ArchiveException if the archive cannot be read
     */
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int index = u.readMemberHash16();
            // A hash of zero or below ends the member list; without this break the loop would keep
            // reading past the end of this object.
            if (index <= 0)
                break;
            switch (index) {
                case 36335:
                    isConnectedAccount = u.readBoolean();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // The boolean travels as an int, 1 for true and 0 for false, so the Parcel constructor
        // must read back exactly one int.
        out.writeInt(isConnectedAccount ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    public boolean isConnectedAccount;

    public AccountConnectVerifyResult() {
    }

    private AccountConnectVerifyResult(Parcel in) {
        // Only exactly 1 maps to true, so any other int found here, such as 2, gives false.
        isConnectedAccount = in.readInt() == 1;
    }
}
