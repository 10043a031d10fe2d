/*
 * Holds two ints, tradeType and voucherId. decode reads them from tagged archive members, and
 * writeToParcel and the private constructor move them through a Parcel in a fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KtvOrderDetailReq implements Parcelable, Decoding {

    /**
     * Token 62136 yields an empty instance; other tokens yield null.
     */
    public static final DecodingFactory<KtvOrderDetailReq> DECODER = new DecodingFactory<KtvOrderDetailReq>() {

        @Override
        public KtvOrderDetailReq[] createArray(int size) {
            return new KtvOrderDetailReq[size];
        }

        @Override
        public KtvOrderDetailReq createInstance(int token) {
            if (token == 62136) {
                return new KtvOrderDetailReq();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KtvOrderDetailReq> CREATOR = new Parcelable.Creator<KtvOrderDetailReq>() {

        @Override
        public KtvOrderDetailReq createFromParcel(Parcel source) {

            return new KtvOrderDetailReq(source);
        }

        @Override
        public KtvOrderDetailReq[] newArray(int size) {

            return new KtvOrderDetailReq[size];
        }
    };

    public int tradeType;

    public int voucherId;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Member 26316 sets tradeType and 29176 sets voucherId, the same hashes KtvOrderArrayDo
        // uses for these fields. Anything else is skipped, and a missing member leaves its field
        // at 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 26316:
                tradeType = decoder.readInt();
                break;
            case 29176:
                voucherId = decoder.readInt();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // tradeType goes first and voucherId second, and the private constructor must read them in
        // this order. Because both are ints, a swap would quietly exchange the two values rather
        // than fail.
        dest.writeInt(tradeType);
        dest.writeInt(voucherId);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KtvOrderDetailReq() {

    }

    private KtvOrderDetailReq(Parcel p) {
        tradeType = p.readInt();
        voucherId = p.readInt();
    }
}
