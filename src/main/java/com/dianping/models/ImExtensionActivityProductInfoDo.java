/*
 * Carries three product fields, imSendUnitType, productName and productCode, and converts them
 * between the archive stream, an Android Parcel, a DPObject and a JSON string. decode and the
 * Parcel constructor both read tag-then-value pairs in any order until a terminator, so
 * writeToParcel's order need not match the reading switch, only its tags and value types. Fields
 * whose tag never arrives keep their defaults: null for productName and 0 for the two ints.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImExtensionActivityProductInfoDo implements Parcelable, Decoding, Serializable {

    /**
     * createInstance returns a new instance only for the type tag 0x3F45 and null otherwise, so
     * the unarchiver gets null for any other type.
     */
    public static final DecodingFactory<ImExtensionActivityProductInfoDo> DECODER = new DecodingFactory<ImExtensionActivityProductInfoDo>() {
        @Override
        public ImExtensionActivityProductInfoDo[] createArray(int size) {
            return new ImExtensionActivityProductInfoDo[size];
        }

        @Override
        public ImExtensionActivityProductInfoDo createInstance(int type) {
            if (type == 0x3F45) {
                return new ImExtensionActivityProductInfoDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<ImExtensionActivityProductInfoDo> CREATOR = new Parcelable.Creator<ImExtensionActivityProductInfoDo>() {

        @Override
        public ImExtensionActivityProductInfoDo createFromParcel(Parcel source) {
            return new ImExtensionActivityProductInfoDo(source);
        }

        @Override
        public ImExtensionActivityProductInfoDo[] newArray(int length) {
            return new ImExtensionActivityProductInfoDo[length];
        }
    };

    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    @SerializedName("productName")
    public String productName;

    @SerializedName("productCode")
    public int productCode;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberId = decoder.readMemberHash16();
            // The loop exits on a tag of zero or below; a repeated tag simply overwrites the
            // earlier value, since each case assigns without checking.
            if (memberId <= 0)
                break;
            switch (memberId) {
                case 0x3A64:
                    {
                        imSendUnitType = decoder.readInt();
                        continue;
                    }
                case 0x5984:
                    {
                        productName = decoder.readString();
                        continue;
                    }
                case 0x8D25:
                    {
                        productCode = decoder.readInt();
                        continue;
                    }
                // Positive tags with no matching case are passed to skipAnyObject instead of being
                // assigned, and reading resumes with the next tag.
                default:
                    {
                        decoder.skipAnyObject();
                    }
            }
        }
    }

    public void writeToParcel(Parcel dest, int flag) {
        // Each value follows its tag so the reader can match it by case; imSendUnitType uses the
        // same tag, 0x3A64, as the field of that name in ImExtensionCouponActivityDo.
        dest.writeInt(0x5984);
        dest.writeString(productName);
        dest.writeInt(0x8D25);
        dest.writeInt(productCode);
        dest.writeInt(0x3A64);
        dest.writeInt(imSendUnitType);

        // -1 marks the end and the constructor's loop breaks on it; none of the three tags equals
        // -1, so no field is mistaken for the terminator.
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    public ImExtensionActivityProductInfoDo() {
    }

    /**
     * Reads ints as tags until -1, each time taking the value type its matching write used:
     * readString for 0x5984 and readInt for 0x3A64 and 0x8D25.
     */
    private ImExtensionActivityProductInfoDo(Parcel source) {
        while (true) {
            int i = source.readInt();
            if (i == -1) {
                break;
            }
            switch (i) {
                case 0x3A64:
                    this.imSendUnitType = source.readInt();
                    break;
                case 0x5984:
                    this.productName = source.readString();
                    break;
                case 0x8D25:
                    this.productCode = source.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImExtensionActivityProductInfoDo[] array) {
        DPObject[] dpobjects = null;
        if (array != null && array.length > 0) {
            dpobjects = new DPObject[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    dpobjects[i] = array[i].toDPObject();
                } else {
                    dpobjects[i] = null;
                }
            }
        }
        return dpobjects;
    }

    public DPObject toDPObject() {
        return new DPObject("ImExtensionActivityProductInfoDo").edit()
                .putString("ProductName", productName)
                .putInt("ProductCode", productCode)
                .putInt("ImSendUnitType", imSendUnitType)
                .generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
