/*
 * Groups a list of MarketEffectDo entries with a date string, decoded from the archive stream or
 * carried in a Parcel. decode hands each array element to MarketEffectDo.DECODER. The parcel path
 * writes elements with their own writeToParcel and rebuilds them through MarketEffectDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketEffectListDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketEffectListDo> DECODER = new DecodingFactory<MarketEffectListDo>() {
        @Override
        public MarketEffectListDo[] createArray(int size) {
            return new MarketEffectListDo[size];
        }

        @Override
        public MarketEffectListDo createInstance(int type) {
            if (type == 24854) {
                return new MarketEffectListDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MarketEffectListDo> CREATOR = new Parcelable.Creator<MarketEffectListDo>() {
        @Override
        public MarketEffectListDo[] newArray(int size) {
            return new MarketEffectListDo[size];
        }

        @Override
        public MarketEffectListDo createFromParcel(Parcel source) {
            return new MarketEffectListDo(source);
        }
    };

    public MarketEffectDo[] list;
    public String           statisticsLastDate;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 9370:
                // This is the same list hash as in MPShopList and ManagedShopAccountDoList, but
                // here the elements decode as MarketEffectDo.
                this.list = arg.readArray(MarketEffectDo.DECODER);
                break;
            case 14039:
                // Kept as the raw string from the stream; no date parsing happens here.
                this.statisticsLastDate = arg.readString();
                break;
            default:
                arg.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The typed array goes first, so the constructor must read it before the string. A null
        // list round-trips as null.
        out.writeTypedArray(this.list, flags);
        out.writeString(this.statisticsLastDate);
    }

    public int describeContents() {
        return 0;
    }

    public MarketEffectListDo() {
    }

    private MarketEffectListDo(Parcel in) {
        this.list = in.createTypedArray(MarketEffectDo.CREATOR);
        this.statisticsLastDate = in.readString();
    }
}
