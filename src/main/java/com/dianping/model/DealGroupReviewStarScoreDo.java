/*
 * Holds three integers, count, rate and score, and moves them two ways: decode fills them from an
 * Unarchiver stream, while writeToParcel and the private Parcel constructor carry them between
 * Android components. DECODER builds instances for Unarchiver array reads, as
 * DealGroupReviewStatisticsDo uses it for its star score list, and CREATOR rebuilds one from a
 * Parcel. Both Parcel paths use one field order, score, count, rate, and it has to stay the same
 * on both sides.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupReviewStarScoreDo implements Parcelable, Decoding {
    public static final DecodingFactory<DealGroupReviewStarScoreDo> DECODER = new DecodingFactory<DealGroupReviewStarScoreDo>() {
        public DealGroupReviewStarScoreDo[] createArray(int size) {
            return new DealGroupReviewStarScoreDo[size];
        }

        public DealGroupReviewStarScoreDo createInstance(int type) {
            // Only this one type code yields an instance; any other code returns null, so the
            // caller gets no object for that entry.
            return 65211 == type ? new DealGroupReviewStarScoreDo() : null;
        }
    };
    public static final Creator<DealGroupReviewStarScoreDo> CREATOR = new Creator<DealGroupReviewStarScoreDo>() {
        public DealGroupReviewStarScoreDo createFromParcel(Parcel source) {
            return new DealGroupReviewStarScoreDo(source);
        }

        public DealGroupReviewStarScoreDo[] newArray(int size) {
            return new DealGroupReviewStarScoreDo[size];
        }
    };
    public int count;
    public int rate;
    public int score;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until readMemberHash16 returns zero or less, which ends the object.
        // Keys may come in any order or repeat, and the last value read wins. A field whose key
        // never appears keeps its prior value, 0 for a new instance.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 19122:
                    this.score = decoder.readInt();
                    break;
                case 25355:
                    this.count = decoder.readInt();
                    break;
                case 49446:
                    this.rate = decoder.readInt();
                    break;
                default:
                    // An unknown key is still followed by a value in the stream, and skipping it
                    // keeps the next read lined up on a key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads in this same order, so a new field must be added at the
        // same position in both places.
        dest.writeInt(this.score);
        dest.writeInt(this.count);
        dest.writeInt(this.rate);
    }

    public DealGroupReviewStarScoreDo() {}

    private DealGroupReviewStarScoreDo(Parcel source) {
        this.score = source.readInt();
        this.count = source.readInt();
        this.rate = source.readInt();
    }
}
