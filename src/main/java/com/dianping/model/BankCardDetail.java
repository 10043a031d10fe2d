/*
 * Holds details of one bank card account: three integer codes, an int array bizType and nine
 * strings, filled by decode from the archive stream or rebuilt from a Parcel. decode reads keyed
 * members until a non-positive key; several keys (22525, 4413, 2986, 31873, 35798, 19968) are the
 * same ones BankcardItem uses for its fields of the same names. writeToParcel and the private
 * constructor list all thirteen fields in one fixed order, which both must keep.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BankCardDetail implements Parcelable, Decoding {

    public static final DecodingFactory<BankCardDetail> DECODER = new DecodingFactory<BankCardDetail>() {
        public BankCardDetail[] createArray(int size) {
            return (new BankCardDetail[size]);
        }

        // Only type code 41239 produces an instance; any other code returns null.
        public BankCardDetail createInstance(int type) {
            switch (type) {
                case 41239:
                    return new BankCardDetail();
                default:
                    return null;
            }
        }
    };

    public static final Creator<BankCardDetail> CREATOR = new Creator<BankCardDetail>() {
        @Override
        public BankCardDetail createFromParcel(Parcel source) {
            return new BankCardDetail(source);
        }

        @Override
        public BankCardDetail[] newArray(int size) {
            return new BankCardDetail[size];
        }
    };

    public int verifyStatusCode;

    public int paymentStatusCode;

    public int accountTypeCode;

    public int[] bizType;

    public String verifyDes;

    public String verifyStatus;

    public String bankBranchName;

    public String city;

    public String province;

    public String bankName;

    public String bankCardNum;

    public String accountName;

    public String accountTypeContent;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Loops over key/value pairs until a key of zero or less; any field the stream does
            // not send keeps its default, 0 for the codes and null for bizType and the strings.
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;

            switch (key) {
                case 22525:
                    verifyStatusCode = decoder.readInt();
                    break;
                case 4413:
                    paymentStatusCode = decoder.readInt();
                    break;
                case 26546:
                    accountTypeCode = decoder.readInt();
                    break;
                case 2986:
                    // The whole int array is read as one member; if key 2986 never appears,
                    // bizType stays null.
                    bizType = decoder.readIntArray();
                    break;
                case 46821:
                    verifyDes = decoder.readString();
                    break;
                case 31873:
                    verifyStatus = decoder.readString();
                    break;
                case 27388:
                    bankBranchName = decoder.readString();
                    break;
                case 3499:
                    city = decoder.readString();
                    break;
                case 18350:
                    province = decoder.readString();
                    break;
                case 19968:
                    bankName = decoder.readString();
                    break;
                case 35798:
                    bankCardNum = decoder.readString();
                    break;
                case 54591:
                    accountName = decoder.readString();
                    break;
                case 30074:
                    accountTypeContent = decoder.readString();
                    break;
                // Skips the value of an unknown key so decoding stays aligned with the stream.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    public BankCardDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(verifyStatusCode);
        parcel.writeInt(paymentStatusCode);
        parcel.writeInt(accountTypeCode);
        // writeIntArray writes a -1 length for a null array and createIntArray reads that back as
        // null, so a null bizType round-trips.
        parcel.writeIntArray(bizType);
        parcel.writeString(verifyDes);
        parcel.writeString(verifyStatus);
        parcel.writeString(bankBranchName);
        parcel.writeString(city);
        parcel.writeString(province);
        parcel.writeString(bankName);
        parcel.writeString(bankCardNum);
        parcel.writeString(accountName);
        parcel.writeString(accountTypeContent);
    }

    /**
     * Reads in the write order: three ints, the int array, then nine strings. A new field has to
     * be inserted at the same position in both methods, or every later value shifts onto the wrong
     * field.
     */
    private BankCardDetail(Parcel source) {
        verifyStatusCode = source.readInt();
        paymentStatusCode = source.readInt();
        accountTypeCode = source.readInt();
        bizType = source.createIntArray();
        verifyDes = source.readString();
        verifyStatus = source.readString();
        bankBranchName = source.readString();
        city = source.readString();
        province = source.readString();
        bankName = source.readString();
        bankCardNum = source.readString();
        accountName = source.readString();
        accountTypeContent = source.readString();
    }
}
