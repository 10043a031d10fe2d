/*
 * Holds one detail record made of two text values, an array of CommonPairDo entries and an array
 * of CommonCurveNodeDo nodes, and fills it from either an archive stream or an Android Parcel.
 * decode reads keyed members until the stream marks the end, and hands each nested array to its
 * element type's own DECODER. writeToParcel and the private Parcel constructor work as a pair, so
 * they must handle the fields in the same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeProjectDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<ConsumeProjectDetailDo> DECODER = new DecodingFactory<ConsumeProjectDetailDo>() {
        @Override
        public ConsumeProjectDetailDo[] createArray(int size) {
            return new ConsumeProjectDetailDo[size];
        }

        @Override
        public ConsumeProjectDetailDo createInstance(int classType) {
            // Only the one class hash checked here produces an instance; any other hash gives null
            // instead of an object of the wrong type.
            switch (classType) {
                case 0xe810:
                    return new ConsumeProjectDetailDo();
                default:
                    return null;
            }
        }
    };
    public static final Parcelable.Creator<ConsumeProjectDetailDo> CREATOR = new Parcelable.Creator<ConsumeProjectDetailDo>() {
        @Override
        public ConsumeProjectDetailDo createFromParcel(Parcel in) {
            return new ConsumeProjectDetailDo(in);
        }

        @Override
        public ConsumeProjectDetailDo[] newArray(int size) {
            return new ConsumeProjectDetailDo[size];
        }
    };
    public String recentConsume;
    public CommonPairDo[] consumeHistory;
    public String recentViews;
    public CommonCurveNodeDo[] consumeDiagram;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Members can arrive in any order and any subset, because each value is matched by its
        // key. A field whose key never appears keeps its Java default, which is null for these
        // strings and arrays.
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            if (memberId <= 0) {
                return;
            }
            switch (memberId) {
                case 0xa6e6:
                    this.recentViews = unarchiver.readString();
                    break;
                case 0x76d9:
                    this.recentConsume = unarchiver.readString();
                    break;
                case 0xe404:
                    this.consumeDiagram = unarchiver.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 0xce8:
                    this.consumeHistory = unarchiver.readArray(CommonPairDo.DECODER);
                    break;
                // An unrecognised key still has a value after it, so that value is skipped whole
                // and the next read lands on a member hash again.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel layout is both arrays first, then the two strings, exactly as the private
        // constructor reads them back. Reordering only one side would shift every later field.
        // Android's typed-array format records a null array so that it reads back as null.
        out.writeTypedArray(this.consumeHistory, flags);
        out.writeTypedArray(this.consumeDiagram, flags);
        out.writeString(this.recentConsume);
        out.writeString(this.recentViews);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ConsumeProjectDetailDo() {
    }

    /**
     * Reachable only through CREATOR, which keeps Parcel reads paired with writeToParcel.
     */
    private ConsumeProjectDetailDo(Parcel in) {
        this.consumeHistory = in.createTypedArray(CommonPairDo.CREATOR);
        this.consumeDiagram = in.createTypedArray(CommonCurveNodeDo.CREATOR);
        this.recentConsume = in.readString();
        this.recentViews = in.readString();
    }
}
