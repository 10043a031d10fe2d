/*
 * Holds whether a wallet entrance is shown and its URL, decoded from an Unarchiver stream and
 * parcelled for transfer between components. decode reads members by hash until it reaches a
 * non-positive one, skipping hashes it does not know. The Parcel format is positional, with
 * walletEntranceUrl first and then the boolean as 1 or 0, and the private constructor must read
 * them back in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class WalletEntranceRes implements Parcelable, Decoding {

    public static final DecodingFactory<WalletEntranceRes> DECODER = new DecodingFactory<WalletEntranceRes>() {
        @Override
        public WalletEntranceRes[] createArray(int size) {
            return new WalletEntranceRes[size];
        }

        @Override
        public WalletEntranceRes createInstance(int memberIndex) {
            // Only type index 49489 is accepted; any other index returns null.
            if (memberIndex != 49489) {
                return null;
            }
            return new WalletEntranceRes();
        }
    };

    public static final Parcelable.Creator<WalletEntranceRes> CREATOR = new Parcelable.Creator<WalletEntranceRes>() {

        public WalletEntranceRes[] newArray(int size) {
            return new WalletEntranceRes[size];
        }


        public WalletEntranceRes createFromParcel(Parcel source) {
            return new WalletEntranceRes(source);
        }
    };

    public boolean isShowWalletEntrance;
    public String walletEntranceUrl;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // A hash of zero or below ends decoding; absent members leave the flag false and the
            // URL null.
            if (hash16 <= 0) {
                return;
            }

            switch (hash16) {
                case 13343:
                    this.isShowWalletEntrance = unarchiver.readBoolean();
                    break;
                case 39868:
                    this.walletEntranceUrl = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(this.walletEntranceUrl);
        // Written as 1 or 0 after the URL, because the private constructor reads the string before
        // the int.
        parcel.writeInt(this.isShowWalletEntrance ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public WalletEntranceRes() {
    }

    private WalletEntranceRes(Parcel source) {
        this.walletEntranceUrl = source.readString();
        // Any value other than 1 becomes false, matching the 1/0 written above.
        this.isShowWalletEntrance = source.readInt() == 1;
    }

}
