/*
 * Describes one page of a branch-shop list. It holds the start index, the index to request next,
 * whether the list has ended, the total record count, a message for an empty result and a query
 * id. It extends ResultList and supplies its own archive decoding and parcel form, and the parcel
 * form holds exactly these six fields. DECODER builds an empty instance for token 51730, which
 * decode then fills.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 分店列表
 */
public class ProjectShopPageListDo extends ResultList {
    public static final DecodingFactory<ProjectShopPageListDo> DECODER = new DecodingFactory<ProjectShopPageListDo>() {
        public ProjectShopPageListDo[] createArray(int size) {
            return new ProjectShopPageListDo[size];
        }

        public ProjectShopPageListDo createInstance(int token) {
            if (token == 51730) {
                return new ProjectShopPageListDo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<ProjectShopPageListDo> CREATOR = new Parcelable.Creator<ProjectShopPageListDo>() {
        public ProjectShopPageListDo createFromParcel(Parcel parcel) {
            return new ProjectShopPageListDo(parcel);
        }

        public ProjectShopPageListDo[] newArray(int size) {
            return new ProjectShopPageListDo[size];
        }
    };
    public int startIndex;
    public boolean isEnd;
    public String emptyMsg;
    public int nextStartIndex;
    public int recordCount;
    public String queryID;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            // Decoding stops at the first non-positive key; if their keys are absent, the three
            // ints stay 0 and isEnd stays false.
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 3851:
                    this.isEnd = unarchiver.readBoolean();
                    break;
                case 6013:
                    this.recordCount = unarchiver.readInt();
                    break;
                case 11655:
                    this.queryID = unarchiver.readString();
                    break;
                case 22275:
                    this.nextStartIndex = unarchiver.readInt();
                    break;
                case 42085:
                    this.emptyMsg = unarchiver.readString();
                    break;
                case 43620:
                    this.startIndex = unarchiver.readInt();
                    break;
                default:
                    // Values under keys not listed above are skipped, so this method sets only the
                    // six fields declared in this class.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.recordCount);
        parcel.writeInt(this.startIndex);
        // isEnd is stored as the int 1 or 0 and read back as true only for 1.
        parcel.writeInt(this.isEnd ? 1 : 0);
        parcel.writeInt(this.nextStartIndex);
        parcel.writeString(this.emptyMsg);
        parcel.writeString(this.queryID);
    }

    public int describeContents() {
        return 0;
    }

    private ProjectShopPageListDo(Parcel parcel) {
        // The order here mirrors writeToParcel: recordCount, startIndex, isEnd, nextStartIndex,
        // emptyMsg, queryID. Reading the ints in another order would mix up the paging numbers;
        // for example, a startIndex of 20 would land in recordCount.
        this.recordCount = parcel.readInt();
        this.startIndex = parcel.readInt();
        this.isEnd = parcel.readInt() == 1;
        this.nextStartIndex = parcel.readInt();
        this.emptyMsg = parcel.readString();
        this.queryID = parcel.readString();
    }

    public ProjectShopPageListDo() {
    }
}
