/*
 * Holds a merchant result list's paging counters (record count, page count, start page, next start
 * page), an end flag and an empty-result message, and converts them among three forms: an archive
 * stream read by decode, an Android Parcel written by writeToParcel and read back through CREATOR,
 * and a DPObject built by toDPObject. The parcel and the archive both mark each member with the
 * same integer tag. Readers dispatch on that tag, so members may arrive in any order. Every
 * constructor fills all members with 0, false or "", so a member missing from the input keeps that
 * default.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedMerchantResultList extends BasicModel {
    /**
     * Rebuilds an instance from a parcel made by writeToParcel. It starts from the no-argument
     * constructor (isPresent true, other fields default) and reads tag/value pairs until it meets
     * the -1 tag.
     */
    public static final Parcelable.Creator<WedMerchantResultList> CREATOR = new Parcelable.Creator<WedMerchantResultList>() {
        public WedMerchantResultList[] newArray(int size) {
            return new WedMerchantResultList[size];
        }

        public WedMerchantResultList createFromParcel(Parcel parcel) {
            WedMerchantResultList object = new WedMerchantResultList();
            while (true) {
                int i = parcel.readInt();
                // -1 ends the record. writeToParcel always writes it after its seven tag/value
                // pairs, so a parcel from that method returns here on the eighth tag read.
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        // Booleans travel as ints, and only exactly 1 reads back as true.
                        // writeToParcel writes 1 or 0, so round trips keep the value.
                        object.isPresent = parcel.readInt() == 1;
                        break;
                    case 3851:
                        object.isEnd = parcel.readInt() == 1;
                        break;
                    case 6013:
                        object.recordCount = parcel.readInt();
                        break;
                    case 10813:
                        object.nextStartPage = parcel.readInt();
                        break;
                    case 16756:
                        object.startPage = parcel.readInt();
                        break;
                    case 42085:
                        object.emptyMsg = parcel.readString();
                        break;
                    case 62772:
                        object.pageCount = parcel.readInt();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Creates instances for archive decoding. The type number selects whether the new object
     * starts out marked present.
     */
    public static final DecodingFactory<WedMerchantResultList> DECODER = new DecodingFactory<WedMerchantResultList>() {
        public WedMerchantResultList[] createArray(int size) {
            return new WedMerchantResultList[size];
        }

        public WedMerchantResultList createInstance(int type) {
            // Only the type 62364 gives an instance with isPresent true. Any other type gives
            // isPresent false, with the remaining defaults the same.
            if (type == 62364) {
                return new WedMerchantResultList();
            }
            return new WedMerchantResultList(false);
        }
    };
    @SerializedName("emptyMsg")
    public String emptyMsg;
    @SerializedName("isEnd")
    public boolean isEnd;
    @SerializedName("nextStartPage")
    public int nextStartPage;
    @SerializedName("pageCount")
    public int pageCount;
    @SerializedName("recordCount")
    public int recordCount;
    @SerializedName("startPage")
    public int startPage;

    /**
     * Lets the caller choose isPresent. Every other member starts at 0, false or "".
     */
    public WedMerchantResultList(boolean isPresent) {
        this.isPresent = isPresent;
        this.startPage = 0;
        this.emptyMsg = "";
        this.recordCount = 0;
        this.pageCount = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor.
     */
    public WedMerchantResultList(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.startPage = 0;
        this.emptyMsg = "";
        this.recordCount = 0;
        this.pageCount = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
    }

    /**
     * Used by CREATOR and by DECODER for its matching type, so objects built from those paths
     * start out present.
     */
    public WedMerchantResultList() {
        this.isPresent = true;
        this.startPage = 0;
        this.emptyMsg = "";
        this.recordCount = 0;
        this.pageCount = 0;
        this.isEnd = false;
        this.nextStartPage = 0;
    }

    /**
     * Reads key/value pairs until readMemberHash16 returns zero or a negative number. Only fields
     * whose keys appear are overwritten, so on a fresh instance any missing member keeps its
     * constructor default.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey > 0) {
                switch (memberKey) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 3851:
                        this.isEnd = decoder.readBoolean();
                        break;
                    case 6013:
                        this.recordCount = decoder.readInt();
                        break;
                    case 10813:
                        this.nextStartPage = decoder.readInt();
                        break;
                    case 16756:
                        this.startPage = decoder.readInt();
                        break;
                    case 42085:
                        this.emptyMsg = decoder.readString();
                        break;
                    case 62772:
                        this.pageCount = decoder.readInt();
                        break;
                    default:
                        // The value of an unrecognized key is skipped so the next readMemberHash16
                        // starts at a key rather than in the middle of that value.
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes tag then value for each member. The order differs from the reader's case order, which
     * works because createFromParcel dispatches on the tag. The trailing -1 must stay last, or
     * createFromParcel keeps reading past this record.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(6013);
        out.writeInt(this.recordCount);
        out.writeInt(62772);
        out.writeInt(this.pageCount);
        out.writeInt(16756);
        out.writeInt(this.startPage);
        out.writeInt(3851);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(10813);
        out.writeInt(this.nextStartPage);
        out.writeInt(42085);
        out.writeString(this.emptyMsg);
        out.writeInt(-1);
    }

    /**
     * Returns null, not an empty array, for a null or zero-length input. Otherwise the output has
     * the same length, with null slots kept null at the same index. For example, [a, null] gives
     * [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(WedMerchantResultList[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        int N = array.length;
        DPObject[] objArray = new DPObject[N];
        for (int i = 0; i < N; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalized forms of the field names ("RecordCount" for
        // recordCount), not the Gson @SerializedName names. A reader of this DPObject must use
        // these keys.
        return new DPObject("WedMerchantResultList").edit().putBoolean("IsPresent", this.isPresent).putInt("RecordCount", this.recordCount).putInt("PageCount", this.pageCount).putInt("StartPage", this.startPage).putBoolean("IsEnd", this.isEnd).putInt("NextStartPage", this.nextStartPage).putString("EmptyMsg", this.emptyMsg).generate();
    }
}
