/*
 * Holds four strings, effectTitle, effectValue, effectDesc and extraDesc, filled either by decode
 * from an Unarchiver stream or by the private Parcel constructor. DECODER lets EffectDetailListDo
 * build arrays of it, and CREATOR rebuilds a single instance from a Parcel. Nothing is checked or
 * combined; the strings pass through as read.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class EffectDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<EffectDetailDo> DECODER = new DecodingFactory<EffectDetailDo>() {
        public EffectDetailDo[] createArray(int size) {
            return new EffectDetailDo[size];
        }

        public EffectDetailDo createInstance(int type) {
            // Gives null for any type code except this class's own.
            return 47114 == type ? new EffectDetailDo() : null;
        }
    };
    public static final Creator<EffectDetailDo> CREATOR = new Creator<EffectDetailDo>() {
        public EffectDetailDo createFromParcel(Parcel source) {
            return new EffectDetailDo(source);
        }

        public EffectDetailDo[] newArray(int size) {
            return new EffectDetailDo[size];
        }
    };
    public String effectDesc;
    public String effectTitle;
    public String effectValue;
    public String extraDesc;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        // Strings the archive does not send stay null, and writeString and readString carry that
        // null across a Parcel.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2797:
                    this.effectDesc = decoder.readString();
                    break;
                case 10150:
                    this.effectValue = decoder.readString();
                    break;
                case 46825:
                    this.effectTitle = decoder.readString();
                    break;
                case 63216:
                    this.extraDesc = decoder.readString();
                    break;
                default:
                    // The value behind an unknown key is skipped so reading resumes at the next
                    // key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order extraDesc, effectDesc, effectValue, effectTitle is matched line for line
        // by the constructor. Because all four are strings, a mismatch would not fail; it would
        // put text in the wrong field.
        dest.writeString(this.extraDesc);
        dest.writeString(this.effectDesc);
        dest.writeString(this.effectValue);
        dest.writeString(this.effectTitle);
    }

    public EffectDetailDo() {}

    private EffectDetailDo(Parcel source) {
        this.extraDesc = source.readString();
        this.effectDesc = source.readString();
        this.effectValue = source.readString();
        this.effectTitle = source.readString();
    }
}
