/*
 * Holds the result of an account registration: a count of bound accounts, a url string and a
 * nested MerchantAccount. decode fills the nested object through MerchantAccount.DECODER. The
 * Parcel path writes the nested object with writeParcelable and reads it back by class. The two
 * Parcel methods must keep the int, string, object order in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AccountRegisterInfo implements Parcelable, Decoding {

    public static final DecodingFactory<AccountRegisterInfo> DECODER = new DecodingFactory<AccountRegisterInfo>() {
        public AccountRegisterInfo[] createArray(int size) {
            return new AccountRegisterInfo[size];
        }

        public AccountRegisterInfo createInstance(int hash16) {
            return hash16 == 0xda12 ? new AccountRegisterInfo() : null;
        }
    };

    public static final Parcelable.Creator<AccountRegisterInfo> CREATOR = new Parcelable.Creator<AccountRegisterInfo>() {
        public AccountRegisterInfo createFromParcel(Parcel in) {
            return new AccountRegisterInfo(in);
        }

        public AccountRegisterInfo[] newArray(int size) {
            return new AccountRegisterInfo[size];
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
                case 63422:
                    bindAccountCount = u.readInt();
                    break;
                case 19790:
                    url = u.readString();
                    break;
                case 48102:
                    // The nested object is decoded from the same archive by
                    // MerchantAccount.DECODER; if the member is absent, the field stays null.
                    merchantAccount = u.readObject(MerchantAccount.DECODER);
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(bindAccountCount);
        out.writeString(url);
        // writeParcelable stores the class name ahead of the object so readParcelable can find its
        // CREATOR, and a null merchantAccount reads back as null.
        out.writeParcelable(merchantAccount, flags);
    }

    public int describeContents() {
        return 0;
    }

    public int bindAccountCount;
    public String url;
    public MerchantAccount merchantAccount;

    public AccountRegisterInfo() {
    }

    private AccountRegisterInfo(Parcel in) {
        bindAccountCount = in.readInt();
        url = in.readString();
        // The loader passed here is used to resolve the class when readParcelable looks up the
        // CREATOR; the cast assumes the Parcel holds a MerchantAccount or null.
        merchantAccount = (MerchantAccount) in.readParcelable(new SingleClassLoader(MerchantAccount.class));
    }
}
