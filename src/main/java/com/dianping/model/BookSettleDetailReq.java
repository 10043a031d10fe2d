/*
 * Holds two int request fields, a voucher ID and a trade type, and brings them in from an
 * Unarchiver stream or across a Parcel. decode matches members by key, while the Parcel path is
 * positional. writeToParcel and the private constructor must therefore keep voucherId before
 * tradeType.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BookSettleDetailReq implements Parcelable, Decoding {
    public static final Parcelable.Creator<BookSettleDetailReq> CREATOR = new Parcelable.Creator<BookSettleDetailReq>()
            {
        public BookSettleDetailReq createFromParcel(Parcel in)
        {
            return new BookSettleDetailReq(in);
        }

        public BookSettleDetailReq[] newArray(int size)
        {
            return new BookSettleDetailReq[size];
        }

    };

    public static final DecodingFactory<BookSettleDetailReq> DECODER = new DecodingFactory<BookSettleDetailReq>() {

        @Override
        public BookSettleDetailReq[] createArray(int size) {
            return new BookSettleDetailReq[size];
        }

        @Override
        public BookSettleDetailReq createInstance(int type) {
            // Only type 51106 yields an instance; other codes return null.
            return type == 51106 ? new BookSettleDetailReq() : null;
        }
    };

    /**
     * 进账单ID
     */
    public int voucherId;

    /**
     * 订单来源
     */
    public int tradeType;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads keys until a zero or negative value. The two known keys set their ints, and
        // unknown members are skipped so reading stays in step. A missing key leaves its field at
        // 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 26316:
                    this.tradeType = decoder.readInt();
                    break;
                case 29176:
                    this.voucherId = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // No tags are written, so swapping these two lines without also swapping the reads would
        // silently exchange the two values.
        out.writeInt(voucherId);
        out.writeInt(tradeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BookSettleDetailReq() {
    }

    private BookSettleDetailReq(Parcel in) {
        voucherId = in.readInt();
        tradeType = in.readInt();
    }
}
