/*
 * Carries review figures for one deal group: an id, a short title, price, sale begin date and
 * average score as strings or ints, four review counts, and an array of DealGroupReviewStarScoreDo
 * entries. decode fills the fields by member key from an Unarchiver and hands the nested array to
 * DealGroupReviewStarScoreDo.DECODER, so each element is decoded by its own class. writeToParcel
 * and the private constructor form a matched pair, starting with the typed array and then the
 * scalars in a fixed order, and CREATOR goes through that constructor. No field is checked or
 * computed; values pass straight through from either stream.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class DealGroupReviewStatisticsDo implements Parcelable, Decoding {
    public static final DecodingFactory<DealGroupReviewStatisticsDo> DECODER = new DecodingFactory<DealGroupReviewStatisticsDo>() {
        public DealGroupReviewStatisticsDo[] createArray(int size) {
            return new DealGroupReviewStatisticsDo[size];
        }

        public DealGroupReviewStatisticsDo createInstance(int type) {
            // Any type code other than this one gives null instead of an instance.
            return 41656 == type ? new DealGroupReviewStatisticsDo() : null;
        }
    };
    public static final Creator<DealGroupReviewStatisticsDo> CREATOR = new Creator<DealGroupReviewStatisticsDo>() {
        public DealGroupReviewStatisticsDo createFromParcel(Parcel source) {
            return new DealGroupReviewStatisticsDo(source);
        }

        public DealGroupReviewStatisticsDo[] newArray(int size) {
            return new DealGroupReviewStatisticsDo[size];
        }
    };
    public String avgScore;
    public int badReviewAmount;
    public int dealGroupId;
    public DealGroupReviewStarScoreDo[] dealGroupReviewStarScoreList;
    public String dealGroupShortTitle;
    public int goodReviewAmount;
    public int middleReviewAmount;
    public String price;
    public String saleBeginDate;
    public int totalReviewAmount;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Ends when the key is zero or less; repeated keys overwrite earlier values, and unsent
        // fields keep their defaults (null strings, zero ints, null array).
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 5717:
                    // readArray builds each element through DealGroupReviewStarScoreDo.DECODER,
                    // whose createInstance accepts only that class's own type code.
                    this.dealGroupReviewStarScoreList = decoder.readArray(DealGroupReviewStarScoreDo.DECODER);
                    break;
                case 9172:
                    this.totalReviewAmount = decoder.readInt();
                    break;
                case 24015:
                    this.avgScore = decoder.readString();
                    break;
                case 27524:
                    this.badReviewAmount = decoder.readInt();
                    break;
                case 28306:
                    this.dealGroupId = decoder.readInt();
                    break;
                case 29108:
                    this.goodReviewAmount = decoder.readInt();
                    break;
                case 50613:
                    this.price = decoder.readString();
                    break;
                case 59624:
                    this.saleBeginDate = decoder.readString();
                    break;
                case 62125:
                    this.middleReviewAmount = decoder.readInt();
                    break;
                case 63235:
                    this.dealGroupShortTitle = decoder.readString();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the following readMemberHash16
                    // aligned.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The array goes first. writeTypedArray records its length and each element's own
        // writeToParcel output, and createTypedArray in the constructor reverses this with
        // DealGroupReviewStarScoreDo.CREATOR, so a null array comes back as null.
        dest.writeTypedArray(this.dealGroupReviewStarScoreList, flags);
        dest.writeInt(this.dealGroupId);
        dest.writeString(this.saleBeginDate);
        dest.writeString(this.price);
        dest.writeString(this.dealGroupShortTitle);
        dest.writeString(this.avgScore);
        // The four counts follow in total, bad, middle, good order, which differs from the
        // declaration order but matches the constructor.
        dest.writeInt(this.totalReviewAmount);
        dest.writeInt(this.badReviewAmount);
        dest.writeInt(this.middleReviewAmount);
        dest.writeInt(this.goodReviewAmount);
    }

    public DealGroupReviewStatisticsDo() {}

    private DealGroupReviewStatisticsDo(Parcel source) {
        // Must read in exactly the order writeToParcel wrote. One swapped line would shift every
        // later value of the same kind, for example putting the price text into saleBeginDate.
        this.dealGroupReviewStarScoreList = source.createTypedArray(DealGroupReviewStarScoreDo.CREATOR);
        this.dealGroupId = source.readInt();
        this.saleBeginDate = source.readString();
        this.price = source.readString();
        this.dealGroupShortTitle = source.readString();
        this.avgScore = source.readString();
        this.totalReviewAmount = source.readInt();
        this.badReviewAmount = source.readInt();
        this.middleReviewAmount = source.readInt();
        this.goodReviewAmount = source.readInt();
    }
}
