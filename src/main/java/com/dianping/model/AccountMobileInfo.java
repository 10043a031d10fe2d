/*
 * Carries mobile contact details for a shop account as three strings: interCode, the shop account
 * id and a phone number. decode fills them from a hash-keyed archive. writeToParcel and the
 * private Parcel constructor copy them across a Parcel in one fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccountMobileInfo implements Parcelable, Decoding {

    public static final DecodingFactory<AccountMobileInfo> DECODER = new DecodingFactory<AccountMobileInfo>() {
        public AccountMobileInfo[] createArray(int size) {
            return new AccountMobileInfo[size];
        }

        public AccountMobileInfo createInstance(int hash16) {
            return hash16 == 0xff95 ? new AccountMobileInfo() : null;
        }
    };

    public static final Parcelable.Creator<AccountMobileInfo> CREATOR = new Parcelable.Creator<AccountMobileInfo>() {
        public AccountMobileInfo createFromParcel(Parcel in) {
            return new AccountMobileInfo(in);
        }

        public AccountMobileInfo[] newArray(int size) {
            return new AccountMobileInfo[size];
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
            // The loop stops at a hash of zero or less, and members may arrive in any order
            // because each one is matched by its hash, not by its position.
            if (index <= 0)
                break;
            switch (index) {
                case 19870:
                    interCode = u.readString();
                    break;
                case 52175:
                    shopAccountId = u.readString();
                    break;
                case 1045:
                    phoneNo = u.readString();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // All three fields are strings, so a changed order here would not fail; it would silently
        // put, for example, the phone number into interCode on the reading side.
        out.writeString(interCode);
        out.writeString(shopAccountId);
        out.writeString(phoneNo);
    }

    public int describeContents() {
        return 0;
    }

    public String interCode;
    public String shopAccountId;
    public String phoneNo;

    public AccountMobileInfo() {
    }

    private AccountMobileInfo(Parcel in) {
        // Reads interCode, then shopAccountId, then phoneNo, exactly as writeToParcel wrote them.
        interCode = in.readString();
        shopAccountId = in.readString();
        phoneNo = in.readString();
    }
}
