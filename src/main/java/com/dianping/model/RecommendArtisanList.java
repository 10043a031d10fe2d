/*
 * Pairs an array of RecommendArtisan entries with an int matchId, decoded from an archive stream
 * or passed through a Parcel. The nested array is built through RecommendArtisan.DECODER when
 * decoding and through RecommendArtisan.CREATOR when unparcelling, so RecommendArtisan owns the
 * format of each element. DECODER returns an instance only for type id 61726.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class RecommendArtisanList implements Parcelable, Decoding {

    public static final DecodingFactory<RecommendArtisanList> DECODER = new DecodingFactory<RecommendArtisanList>() {
        @Override
        public RecommendArtisanList[] createArray(int len) {
            return new RecommendArtisanList[len];
        }

        @Override
        public RecommendArtisanList createInstance(int type) {
            if (type == 61726) {
                return new RecommendArtisanList();
            }
            return null;
        }
    };

    public com.dianping.model.RecommendArtisan[] list;
    public int matchId;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Members the stream omits leave list null and matchId zero.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                // Hash 35063 maps to matchId here, while ReceiptDetailDo reads the same hash as
                // consumeTimeStr.
                case 35063:
                    matchId = decoder.readInt();
                    break;
                case 9370:
                    // Hash 9370 is the list member here, as in ReceiptDetailRes, with elements
                    // built by RecommendArtisan.DECODER.
                    list = decoder.readArray(RecommendArtisan.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<RecommendArtisanList> CREATOR = new Parcelable.Creator<RecommendArtisanList>() {
        @Override
        public RecommendArtisanList createFromParcel(Parcel in) {
            return new RecommendArtisanList(in);
        }

        @Override
        public RecommendArtisanList[] newArray(int size) {
            return new RecommendArtisanList[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.matchId);
        // matchId must be written before the list because the Parcel constructor reads it first; a
        // null list is written with a negative length and read back as null.
        out.writeTypedArray(this.list, flags);
    }

    public RecommendArtisanList() {
    }

    private RecommendArtisanList(Parcel in) {
        this.matchId = in.readInt();
        this.list = in.createTypedArray(RecommendArtisan.CREATOR);
    }
}
