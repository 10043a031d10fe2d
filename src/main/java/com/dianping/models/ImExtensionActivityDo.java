/*
 * Groups a shopId string, an integer platform, a nested ImExtensionActivityProductInfoDo and an
 * array of ImExtensionCouponActivityDo. It converts them between the archive stream, a Parcel, a
 * DPObject and JSON. The nested values go through the DECODER, CREATOR and toDPObject or
 * toDPObjectArray of those two classes. Unlike the other models it also implements Serializable.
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

public class ImExtensionActivityDo implements Parcelable, Decoding, Serializable {
    public static final DecodingFactory<ImExtensionActivityDo> DECODER = new DecodingFactory<ImExtensionActivityDo>() {
        @Override
        public ImExtensionActivityDo[] createArray(int size) {
            return new ImExtensionActivityDo[size];
        }

        @Override
        public ImExtensionActivityDo createInstance(int type) {
            // Type 1932 is the only one accepted; anything else returns null.
            if (type == 1932) {
                return new ImExtensionActivityDo();
            }
            return null;
        }
    };
    public static final Creator<ImExtensionActivityDo> CREATOR = new Creator<ImExtensionActivityDo>() {
        @Override
        public ImExtensionActivityDo createFromParcel(Parcel parcel) {
            return new ImExtensionActivityDo(parcel);
        }

        @Override
        public ImExtensionActivityDo[] newArray(int size) {
            return new ImExtensionActivityDo[size];
        }
    };
    @SerializedName("activityList")
    public ImExtensionCouponActivityDo[] activityList;
    @SerializedName("productInfo")
    public ImExtensionActivityProductInfoDo productInfo;
    @SerializedName("platform")
    public int platform;
    @SerializedName("shopId")
    public String shopId;

    public ImExtensionActivityDo() {
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // activityList is read as an array and productInfo as a single object through the nested
        // decoders. Absent members leave them null and platform at 0, and unknown keys are
        // skipped.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 9904:
                    this.activityList = decoder.readArray(ImExtensionCouponActivityDo.DECODER);
                    break;
                case 13409:
                    this.productInfo = decoder.readObject(ImExtensionActivityProductInfoDo.DECODER);
                    break;
                case 31070:
                    this.shopId = decoder.readString();
                    break;
                case 48900:
                    this.platform = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag order is productInfo, activityList, platform, shopId, then -1. The constructor
        // dispatches by tag, so this order matters only in that the tags match.
        dest.writeInt(13409);
        dest.writeParcelable(this.productInfo, flags);
        dest.writeInt(9904);
        dest.writeTypedArray(this.activityList, flags);
        dest.writeInt(48900);
        dest.writeInt(this.platform);
        dest.writeInt(31070);
        dest.writeString(this.shopId);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ImExtensionActivityDo(Parcel parcel) {
        // productInfo is rebuilt with readParcelable and a SingleClassLoader for its class. The
        // list is rebuilt with createTypedArray, which returns null when a null array was written.
        while (true) {
            int key = parcel.readInt();
            if (key == -1) {
                return;
            }
            switch (key) {
                case 9904:
                    this.activityList = parcel.createTypedArray(ImExtensionCouponActivityDo.CREATOR);
                    break;
                case 13409:
                    this.productInfo = (ImExtensionActivityProductInfoDo) parcel.readParcelable(new SingleClassLoader(ImExtensionActivityProductInfoDo.class));
                    break;
                case 31070:
                    this.shopId = parcel.readString();
                    break;
                case 48900:
                    this.platform = parcel.readInt();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null or empty input returns null. Otherwise each non-null element becomes its DPObject and
     * each null one stays null.
     */
    public static DPObject[] toDPObjectArray(ImExtensionActivityDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpArray = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                dpArray[i] = array[i].toDPObject();
            } else {
                dpArray[i] = null;
            }
        }
        return dpArray;
    }

    public DPObject toDPObject() {
        // Unlike the JSON names, the DPObject keys start with a capital letter ("ProductInfo",
        // "ActivityList", "Platform", "ShopId"), so code reading this DPObject must use those
        // spellings. An empty activityList is stored as null through toDPObjectArray.
        DPObject.Editor builder = new DPObject("ImExtensionActivityDo").edit();
        DPObject dPObject;
        if (this.productInfo == null) {
            dPObject = null;
        } else {
            dPObject = this.productInfo.toDPObject();
        }
        builder.putObject("ProductInfo", dPObject).putArray("ActivityList", ImExtensionCouponActivityDo.toDPObjectArray(this.activityList)).putInt("Platform", this.platform).putString("ShopId", this.shopId);
        return builder.generate();
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
