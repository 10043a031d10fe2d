/*
 * Summarises one bank card: a status string and two status codes, an account id, the bizType int
 * array, the card number and the bank name, as decoded from the archive stream or copied through a
 * Parcel. It uses the same member keys as BankCardDetail for the fields both classes have.
 * BankcardList decodes arrays of it through DECODER and rebuilds them through CREATOR. The Parcel
 * writer and the private constructor must keep the same field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BankcardItem implements Parcelable, Decoding {

    public static final DecodingFactory<BankcardItem> DECODER = new DecodingFactory<BankcardItem>() {
        public BankcardItem[] createArray(int size) {
            return (new BankcardItem[size]);
        }

        // Only type code 38533 produces an instance; any other code returns null.
        public BankcardItem createInstance(int type) {
            switch (type) {
                case 38533:
                    return new BankcardItem();
                default:
                    return null;
            }
        }
    };

    public static final Creator<BankcardItem> CREATOR = new Creator<BankcardItem>() {
        @Override
        public BankcardItem createFromParcel(Parcel source) {
            return new BankcardItem(source);
        }

        @Override
        public BankcardItem[] newArray(int size) {
            return new BankcardItem[size];
        }
    };

    public String verifyStatus;

    public int verifyStatusCode;

    public int paymentStatusCode;

    public int accountID;

    public int[] bizType;

    public String bankCardNum;

    public String bankName;

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key/value pairs until a key of zero or less; fields not sent stay null or 0, and
        // unknown keys have their value skipped.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 31873:
                    verifyStatus = decoder.readString();
                    break;
                case 22525:
                    verifyStatusCode = decoder.readInt();
                    break;
                case 4413:
                    paymentStatusCode = decoder.readInt();
                    break;
                case 53603:
                    // Key 53603 for accountID is the one key here that BankCardDetail's decode has
                    // no case for.
                    accountID = decoder.readInt();
                    break;
                case 2986:
                    bizType = decoder.readIntArray();
                    break;
                case 35798:
                    bankCardNum = decoder.readString();
                    break;
                case 19968:
                    bankName = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public BankcardItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(verifyStatus);
        parcel.writeInt(verifyStatusCode);
        parcel.writeInt(paymentStatusCode);
        parcel.writeInt(accountID);
        // A null bizType is written as a -1 length and comes back as null through createIntArray.
        parcel.writeIntArray(bizType);
        parcel.writeString(bankCardNum);
        parcel.writeString(bankName);
    }

    private BankcardItem(Parcel source) {
        verifyStatus = source.readString();
        verifyStatusCode = source.readInt();
        paymentStatusCode = source.readInt();
        accountID = source.readInt();
        bizType = source.createIntArray();
        bankCardNum = source.readString();
        bankName = source.readString();
    }
}
