/*
 * Wraps an array of AccountInfo entries so the whole list can be decoded from an archive or passed
 * through a Parcel. decode hands the array member to AccountInfo.DECODER, which builds each
 * element. The Parcel path relies on AccountInfo.CREATOR to rebuild the elements the same way.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccountInfoList implements Parcelable, Decoding {

    public static final DecodingFactory<AccountInfoList> DECODER = new DecodingFactory<AccountInfoList>() {
        public AccountInfoList[] createArray(int size) {
            return new AccountInfoList[size];
        }

        public AccountInfoList createInstance(int hash16) {
            return hash16 == 0x562c ? new AccountInfoList() : null;
        }
    };

    public static final Parcelable.Creator<AccountInfoList> CREATOR = new Parcelable.Creator<AccountInfoList>() {
        public AccountInfoList createFromParcel(Parcel in) {
            return new AccountInfoList(in);
        }

        public AccountInfoList[] newArray(int size) {
            return new AccountInfoList[size];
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
            if (index <= 0)
                break;
            switch (index) {
                case 9370:
                    // readArray builds each element with AccountInfo.DECODER; if this member
                    // appears twice in the stream, the later array replaces the earlier one.
                    list = u.readArray(AccountInfo.DECODER);
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Each element is written through its own writeToParcel, so element fields follow
     * AccountInfo's order, and a null list is recorded so that createTypedArray can return null
     * for it.
     */
    public void writeToParcel(Parcel out, int flags) {
        // Must match createTypedArray in the Parcel constructor
        out.writeTypedArray(list, flags);
    }

    public int describeContents() {
        return 0;
    }

    public AccountInfo[] list;

    public AccountInfoList() {
    }

    private AccountInfoList(Parcel in) {
        // AccountInfo.CREATOR rebuilds each element, and an array that was written as null comes
        // back as null.
        list = in.createTypedArray(AccountInfo.CREATOR);
    }
}
