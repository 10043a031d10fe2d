/*
 * One page of orders: a title, an array of HobbitOrderArrayDo rows, an isEnd flag and a
 * nextStartIndex int. decode fills the fields by member hash and decodes each row through
 * HobbitOrderArrayDo.DECODER. The Parcel form writes isEnd, nextStartIndex, the row array and the
 * title in that order, and the private constructor reads them back the same way. DECODER returns
 * an instance only for type code 0xb3ad.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class HobbitOrderListRes implements Parcelable, Decoding {
    public boolean isEnd;
    public int nextStartIndex;
    public HobbitOrderArrayDo[] list;
    public String title;
    public static final DecodingFactory<HobbitOrderListRes> DECODER = new DecodingFactory<HobbitOrderListRes>() {
        public HobbitOrderListRes[] createArray(int size) {
            return new HobbitOrderListRes[size];
        }

        public HobbitOrderListRes createInstance(int type) {
            switch (type) {
                case 0x0000b3ad:
                    return new HobbitOrderListRes();
            }
            return null;
        }
    };

    public static final Creator<HobbitOrderListRes> CREATOR = new Creator<HobbitOrderListRes>() {
        public HobbitOrderListRes createFromParcel(Parcel source) {
            return new HobbitOrderListRes(source);
        }

        public HobbitOrderListRes[] newArray(int size) {
            return new HobbitOrderListRes[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int flag;
        // Reading ends at the first hash of 0 or below, and hashes not listed are skipped.
        while ((flag = decoder.readMemberHash16()) > 0) {
            switch (flag) {
                case 0x000036e9:
                    this.title = decoder.readString();
                    break;
                case 0x00000f0b:
                    this.isEnd = decoder.readBoolean();
                    break;
                case 0x0000249a:
                    // Each row goes through HobbitOrderArrayDo.DECODER, whose createInstance
                    // returns null for any type code other than 0x5924.
                    this.list = decoder.readArray(HobbitOrderArrayDo.DECODER);
                    break;
                case 0x00005703:
                    this.nextStartIndex = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public HobbitOrderListRes() {}

    private HobbitOrderListRes(Parcel in) {
        // The flag travels as the int 1 or 0, and only 1 reads as true.
        this.isEnd = in.readInt() == 1;
        this.nextStartIndex = in.readInt();
        // Rows are rebuilt by HobbitOrderArrayDo.CREATOR, so they rely on that class's positional
        // Parcel layout; a null array written by writeTypedArray reads back as null.
        this.list = in.createTypedArray(HobbitOrderArrayDo.CREATOR);
        this.title = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isEnd ? 1 : 0);
        dest.writeInt(this.nextStartIndex);
        dest.writeTypedArray(this.list, flags);
        // The title is written last, matching the final read in the private constructor.
        dest.writeString(this.title);
    }
}
