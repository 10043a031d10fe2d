/*
 * Wraps a page of ReceiptDetailDo entries together with a title, an isEnd flag and a
 * nextStartIndex, and can be decoded from an archive stream or parcelled. decode hands the nested
 * array to ReceiptDetailDo.DECODER, and the Parcel path hands each element to ReceiptDetailDo's
 * own writeToParcel and CREATOR. The Parcel order is title, flag, index, list; it need not follow
 * the stream's member order, but writeToParcel and the Parcel constructor must agree on it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ReceiptDetailRes implements Parcelable, Decoding {

    public static final DecodingFactory<ReceiptDetailRes> DECODER = new DecodingFactory<ReceiptDetailRes>() {
        @Override
        public ReceiptDetailRes[] createArray(int len) {
            return new ReceiptDetailRes[len];
        }

        @Override
        public ReceiptDetailRes createInstance(int type) {
            if (type == 52894) {
                return new ReceiptDetailRes();
            }
            return null;
        }
    };

    public java.lang.String title;
    public com.dianping.model.ReceiptDetailDo[] list;
    public boolean isEnd;
    public int nextStartIndex;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // If the stream lacks some members, title and list stay null, isEnd stays false and
        // nextStartIndex stays zero.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 14057:
                    title = decoder.readString();
                    break;
                case 3851:
                    isEnd = decoder.readBoolean();
                    break;
                case 22275:
                    nextStartIndex = decoder.readInt();
                    break;
                case 9370:
                    // Each element is built through ReceiptDetailDo.DECODER, whose createInstance
                    // accepts only type id 43887.
                    list = decoder.readArray(ReceiptDetailDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<ReceiptDetailRes> CREATOR = new Parcelable.Creator<ReceiptDetailRes>() {
        @Override
        public ReceiptDetailRes createFromParcel(Parcel in) {
            return new ReceiptDetailRes(in);
        }

        @Override
        public ReceiptDetailRes[] newArray(int size) {
            return new ReceiptDetailRes[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.title);
        // The flag is written as 1 or 0 and is read back as true only for 1.
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.nextStartIndex);
        // A null list is written with a negative length and comes back as null from
        // createTypedArray.
        out.writeTypedArray(this.list, flags);
    }

    public ReceiptDetailRes() {
    }

    private ReceiptDetailRes(Parcel in) {
        this.title = in.readString();
        this.isEnd = in.readInt() == 1;
        this.nextStartIndex = in.readInt();
        this.list = in.createTypedArray(ReceiptDetailDo.CREATOR);
    }
}
