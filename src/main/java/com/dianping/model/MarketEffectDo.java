/*
 * Holds one market effect entry: a type name with an integer value and a percent. It is decoded
 * from the archive stream by member hash, or passed through a Parcel in the fixed order
 * writeToParcel sets.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MarketEffectDo implements Parcelable, Decoding {
    public static final DecodingFactory<MarketEffectDo> DECODER = new DecodingFactory<MarketEffectDo>() {
        @Override
        public MarketEffectDo[] createArray(int size) {
            return new MarketEffectDo[size];
        }

        @Override
        public MarketEffectDo createInstance(int type) {
            // Any other type code returns null.
            if (type == 9530) {
                return new MarketEffectDo();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<MarketEffectDo> CREATOR = new Parcelable.Creator<MarketEffectDo>() {
        @Override
        public MarketEffectDo[] newArray(int size) {
            return new MarketEffectDo[size];
        }

        @Override
        public MarketEffectDo createFromParcel(Parcel source) {
            return new MarketEffectDo(source);
        }
    };

    public String           effectTypeName;
    public int              effectValue;
    public int              percent;

    @Override
    public void decode(Unarchiver arg) throws ArchiveException {
        // Reads hashes until one is zero or negative. The two int fields stay 0 if their members
        // are absent, which looks the same as a 0 that was actually sent.
        for (;;) {
            int i = arg.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
            case 9049:
                this.effectTypeName = arg.readString();
                break;
            case 10150:
                this.effectValue = arg.readInt();
                break;
            case 50917:
                this.percent = arg.readInt();
                break;
            default:
                // Skipping unknown members keeps the stream aligned.
                arg.skipAnyObject();
                break;
            }
        }
    }

    /**
     * Writes the name, then the value, then the percent, and the private constructor reads them
     * back in this order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.effectTypeName);
        out.writeInt(this.effectValue);
        out.writeInt(this.percent);
    }

    public int describeContents() {
        return 0;
    }

    public MarketEffectDo() {
    }

    private MarketEffectDo(Parcel in) {
        this.effectTypeName = in.readString();
        this.effectValue = in.readInt();
        this.percent = in.readInt();
    }
}
