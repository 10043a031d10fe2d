/*
 * Holds the result of a coupon consumption, with a title, a message and an int code plus the
 * inherited isPresent, filled by decode from an Unarchiver stream or by CREATOR from a Parcel.
 * decode and CREATOR dispatch on the same hashes: 2633 for isPresent, 3012 for message, 8749 for
 * code and 14057 for title. writeToParcel writes tag/value pairs ending in -1, so the reader needs
 * no fixed order. toDPObject and toDPObjectArray turn instances into DPObject form, and every
 * constructor starts with empty strings and a code of 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

/**
 * 券核销结果
 */
public class WedCouponConsumeResultDTO extends BasicModel {

    /**
     * Used by Unarchiver readers to build instances and arrays of this type when decoding.
     */
    public static final DecodingFactory<WedCouponConsumeResultDTO> DECODER = new DecodingFactory<WedCouponConsumeResultDTO>() {
        public WedCouponConsumeResultDTO[] createArray(int size) {
            return new WedCouponConsumeResultDTO[size];
        }

        public WedCouponConsumeResultDTO createInstance(int type) {
            // Type 12664 gives a present result; any other type gives a non-null object with
            // isPresent false.
            return type == 12664 ? new WedCouponConsumeResultDTO() : new WedCouponConsumeResultDTO(false);
        }
    };
    public static final Parcelable.Creator<WedCouponConsumeResultDTO> CREATOR = new Parcelable.Creator<WedCouponConsumeResultDTO>() {
        public WedCouponConsumeResultDTO[] newArray(int size) {
            return new WedCouponConsumeResultDTO[size];
        }

        public WedCouponConsumeResultDTO createFromParcel(Parcel source) {
            // Begins with isPresent true, "" strings and code 0; each tag read overwrites one
            // field.
            WedCouponConsumeResultDTO obj = new WedCouponConsumeResultDTO();
            while (true) {
                int i = source.readInt();
                // -1 marks the end of the pairs written by writeToParcel.
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = source.readInt() == 1;
                        break;
                    case 3012:
                        obj.message = source.readString();
                        break;
                    case 8749:
                        // code travels as a raw int, so negative values round-trip unchanged.
                        obj.code = source.readInt();
                        break;
                    case 14057:
                        obj.title = source.readString();
                        break;
                    default:
                        // An unlisted tag is passed over without reading a value, so the tag set
                        // here must match the one used in writeToParcel.
                        break;
                }
            }

        }
    };

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public int code;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            // A non-positive hash ends decoding; unseen members keep their defaults, such as code
            // 0.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 3012:
                    this.message = unarchiver.readString();
                    break;
                case 8749:
                    this.code = unarchiver.readInt();
                    break;
                case 14057:
                    this.title = unarchiver.readString();
                    break;
                default:
                    // Skipping an unknown member whole keeps the stream positioned at the next
                    // hash.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each value is preceded by its tag, so the order here is free, but the closing -1 must
        // come last.
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(3012);
        parcel.writeString(this.message);
        parcel.writeInt(8749);
        parcel.writeInt(this.code);
        parcel.writeInt(-1);
    }

    /**
     * Null or empty input yields null; otherwise each non-null element is converted in place and
     * null elements stay null, so [c] gives [c.toDPObject()].
     */
    public static DPObject[] toDPObjectArray(WedCouponConsumeResultDTO[] array) {
        DPObject[] dpObjects = null;
        if (array != null && array.length > 0) {
            dpObjects = new DPObject[array.length];
            int i = 0;
            for (int n = array.length; i < n; ++i) {
                if (array[i] != null) {
                    dpObjects[i] = array[i].toDPObject();
                } else {
                    dpObjects[i] = null;
                }
            }
        }

        return dpObjects;
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalised, "Title", "Message" and "Code", unlike the lower-case
        // names in @SerializedName.
        return new DPObject("WedCouponConsumeResultDTO").edit().putBoolean("IsPresent", this.isPresent).putString("Title", this.title).putString("Message", this.message).putInt("Code", this.code).generate();
    }

    /**
     * These defaults give a present result with empty title and message and code 0 until decoding
     * overwrites them.
     */
    public WedCouponConsumeResultDTO() {
        this.isPresent = true;
        this.title = "";
        this.message = "";
        this.code = 0;
    }

    public WedCouponConsumeResultDTO(boolean isPresent) {
        this.isPresent = isPresent;
        this.title = "";
        this.message = "";
        this.code = 0;
    }

    /**
     * Sets the same defaults as the one-argument constructor.
     */
    public WedCouponConsumeResultDTO(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.title = "";
        this.message = "";
        this.code = 0;
    }
}
