/*
 * Holds one discounted item's display data (prices, title, picture URL, dates, stock, id and
 * status) and moves it in two ways. decode fills it from an Unarchiver stream keyed by 16-bit
 * member hashes. writeToParcel and the private parcel constructor copy it through an Android
 * Parcel as a fixed sequence of values with no keys. DECODER builds instances for hash 23813, and
 * ReducerListDo uses it to read its list; CREATOR rebuilds instances from a parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 减价商品信息
 * 
 */
public class ReducerDisplayDo implements Parcelable, Decoding {
    public static final DecodingFactory<ReducerDisplayDo> DECODER = new DecodingFactory<ReducerDisplayDo>() {
        public ReducerDisplayDo[] createArray(int size) {
            return new ReducerDisplayDo[size];
        }

        public ReducerDisplayDo createInstance(int what) {
            // Only the type hash 23813 yields an object; for any other hash this factory returns
            // null.
            return what == 23813 ? new ReducerDisplayDo() : null;
        }
    };

    public static final Parcelable.Creator<ReducerDisplayDo> CREATOR = new Parcelable.Creator<ReducerDisplayDo>() {
        public ReducerDisplayDo[] newArray(int size) {
            return new ReducerDisplayDo[size];
        }

        public ReducerDisplayDo createFromParcel(Parcel source) {
            return new ReducerDisplayDo(source);
        }
    };

    /**
     * Fields that the archive does not carry keep their Java defaults from the no-arg constructor:
     * 0 for the ints and null for the strings.
     */
    public int totalStock;
    public String reducerEndDate;
    public String reducerBeginDate;
    public String promoTitleDesc;
    public String promoPrice;
    public String dealPrice;
    public String dealPicUrl;
    public int reducerId;
    public int reducerStatus;

    /**
     * <p>
     * Decodes the fields from the {@link Unarchiver} until it reads a non-positive member hash.
     * Unknown members are skipped.
     * </p>
     *
     * @param decoder the source of the fields
     * @throws ArchiveException
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        int what;
        // Each loop pass reads one member hash, and a hash of zero or below ends the object;
        // members may arrive in any order, and a repeated hash overwrites the earlier value.
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
                case 58719: {
                    dealPicUrl = decoder.readString();
                    break;
                }
                case 38279: {
                    promoPrice = decoder.readString();
                    break;
                }
                case 60700: {
                    reducerId = decoder.readInt();
                    break;
                }
                case 10346: {
                    reducerEndDate = decoder.readString();
                    break;
                }
                case 59358: {
                    promoTitleDesc = decoder.readString();
                    break;
                }
                case 47426: {
                    reducerBeginDate = decoder.readString();
                    break;
                }
                case 60981: {
                    dealPrice = decoder.readString();
                    break;
                }
                case 15951: {
                    totalStock = decoder.readInt();
                    break;
                }
                case 10309: {
                    reducerStatus = decoder.readInt();
                    break;
                }
                default: {
                    // Members this class does not list are read and discarded as a whole, so
                    // archives carrying extra members still decode.
                    decoder.skipAnyObject();
                    break;
                }
            }
        }
    }

    /**
     * <p>
     * Writes the fields into the parcel in the order the parcel constructor reads them.
     * </p>
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries no keys, so values are matched only by position: this order must stay
        // identical to the reads in the parcel constructor, or every following value lands in the
        // wrong field.
        dest.writeInt(totalStock);
        dest.writeString(reducerEndDate);
        dest.writeString(reducerBeginDate);
        dest.writeString(promoTitleDesc);
        dest.writeString(promoPrice);
        dest.writeString(dealPrice);
        dest.writeString(dealPicUrl);
        dest.writeInt(reducerId);
        dest.writeInt(reducerStatus);
    }

    public ReducerDisplayDo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     * Constructor of {@link ReducerDisplayDo}.<br />
     * Restores the fields from a parcel.
     * </p>
     */
    private ReducerDisplayDo(Parcel source) {
        // Reads back the exact sequence writeToParcel wrote: one int, six strings, then two ints.
        totalStock = source.readInt();
        reducerEndDate = source.readString();
        reducerBeginDate = source.readString();
        promoTitleDesc = source.readString();
        promoPrice = source.readString();
        dealPrice = source.readString();
        dealPicUrl = source.readString();
        reducerId = source.readInt();
        reducerStatus = source.readInt();
    }

}
