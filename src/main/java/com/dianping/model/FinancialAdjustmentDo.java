/*
 * Holds one financial adjustment entry as four strings and moves it between two formats. decode
 * fills the fields from an archive stream keyed by 16-bit member hashes, while writeToParcel and
 * the private Parcel constructor carry it across Android processes. DECODER builds instances for
 * archive arrays such as the list in FinancialAdjustmentRes, and CREATOR rebuilds them from a
 * Parcel. The parcel write and read must keep the same field order, since Parcel values carry no
 * names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class FinancialAdjustmentDo implements Parcelable, Decoding {

    public static final DecodingFactory<FinancialAdjustmentDo> DECODER = new DecodingFactory<FinancialAdjustmentDo>() {
        public FinancialAdjustmentDo[] createArray(int i) {
            return new FinancialAdjustmentDo[i];
        }

        // Yields an instance only for the archive type id 58146; any other id gets null.
        public FinancialAdjustmentDo createInstance(int i) {
            if (i == 58146) {
                return new FinancialAdjustmentDo();
            }
            return null;
        }
    };
    public static final Creator<FinancialAdjustmentDo> CREATOR = new Creator<FinancialAdjustmentDo>() {
        public FinancialAdjustmentDo createFromParcel(Parcel parcel) {
            return new FinancialAdjustmentDo(parcel);
        }

        public FinancialAdjustmentDo[] newArray(int i) {
            return new FinancialAdjustmentDo[i];
        }
    };
    public String addtimeStr;
    public String dealName;
    public String typeName;
    public String amountStr;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hash and value pairs until the stream returns a hash of zero or less.
        // Unknown hashes are skipped with skipAnyObject so extra members do not shift the reads
        // that follow, and members absent from the stream leave their field null.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            switch (readMemberHash16) {
                case 7029:
                    this.dealName = unarchiver.readString();
                    break;
                case 28290:
                    this.typeName = unarchiver.readString();
                    break;
                case 35686:
                    this.amountStr = unarchiver.readString();
                    break;
                case 46982:
                    this.addtimeStr = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.addtimeStr);
        parcel.writeString(this.dealName);
        parcel.writeString(this.typeName);
        parcel.writeString(this.amountStr);
    }

    public int describeContents() {
        return 0;
    }

    public FinancialAdjustmentDo() {
    }

    private FinancialAdjustmentDo(Parcel parcel) {
        this.addtimeStr = parcel.readString();
        this.dealName = parcel.readString();
        this.typeName = parcel.readString();
        this.amountStr = parcel.readString();
    }
}
