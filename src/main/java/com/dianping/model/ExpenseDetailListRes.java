/*
 * Holds one page of expense records, the start index for the next page request and an end-of-page
 * flag. decode fills it from an Unarchiver stream, and writeToParcel and the private constructor
 * carry it through an Android Parcel in a fixed field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ExpenseDetailListRes implements Parcelable, Decoding {

    public static final DecodingFactory<ExpenseDetailListRes> DECODER = new DecodingFactory<ExpenseDetailListRes>() {
        public ExpenseDetailListRes[] createArray(int size) {
            return (new ExpenseDetailListRes[size]);
        }

        // Only token 36020 yields an instance; any other token yields null.
        public ExpenseDetailListRes createInstance(int token) {
            if (token == 36020) {
                return new ExpenseDetailListRes();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ExpenseDetailListRes> CREATOR = new Parcelable.Creator<ExpenseDetailListRes>() {
        public ExpenseDetailListRes[] newArray(int size) {
            return (new ExpenseDetailListRes[size]);
        }

        public ExpenseDetailListRes createFromParcel(Parcel source) {
            return new ExpenseDetailListRes(source);
        }
    };
    /**
     * 消费列表分页请求下一页请求参数
     */
    public int nextStartIndex;
    /**
     * 是否已到末页
     */
    public boolean isEnd;
    /**
     * 消费列表
     */
    public ExpenseDetailDo[] list;

    /**
     * Each known member hash sets one field and other hashes are skipped. The list is decoded
     * element by element through ExpenseDetailDo.DECODER, so its elements follow that factory's
     * token rule.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 3851: {
                    this.isEnd = decoder.readBoolean();
                    break;
                }
                case 9370: {
                    this.list = decoder.readArray(ExpenseDetailDo.DECODER);
                    break;
                }
                case 22275: {
                    this.nextStartIndex = decoder.readInt();
                    break;
                }
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order is nextStartIndex, then isEnd written as 1 or 0, then list; the private
     * constructor reads in this same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(nextStartIndex);
        out.writeInt((isEnd) ? 1 : 0);
        out.writeTypedArray(list, flags);
    }

    public ExpenseDetailListRes() {

    }

    /**
     * Only a stored 1 turns back into true. createTypedArray rebuilds each record with
     * ExpenseDetailDo.CREATOR, and a list written as null comes back null.
     */
    private ExpenseDetailListRes(Parcel in) {
        nextStartIndex = in.readInt();
        isEnd = in.readInt() == 1;
        list = in.createTypedArray(ExpenseDetailDo.CREATOR);
    }
}
