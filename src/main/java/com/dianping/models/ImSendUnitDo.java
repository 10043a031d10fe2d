/*
 * Holds one card unit's content and converts it between an Unarchiver stream, an Android Parcel, a
 * DPObject and JSON. The content is a business id, name, image, title, description, sale and
 * market prices, extra data, shop type and unit type. decode and the private Parcel constructor
 * dispatch on per-field integer codes, and writeToParcel writes each code before its value,
 * closing with -1. ImSendGroupDo reads and writes arrays of this class through DECODER, CREATOR
 * and toDPObjectArray. Changing a code, a value type or the terminator here therefore also changes
 * how group cards are read.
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

/**
 * im 消息扩展卡片图文描述信息实体类
 */
public class ImSendUnitDo implements Parcelable, Decoding, Serializable {

    public static final DecodingFactory<ImSendUnitDo> DECODER = new DecodingFactory<ImSendUnitDo>() {

        @Override
        public ImSendUnitDo[] createArray(int size) {
            return new ImSendUnitDo[size];
        }

        @Override
        public ImSendUnitDo createInstance(int what) {
            // Only this class code produces an instance; other codes return null.
            if (what == 35560) {
                return new ImSendUnitDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ImSendUnitDo> CREATOR = new Parcelable.Creator<ImSendUnitDo>() {

        @Override
        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public ImSendUnitDo createFromParcel(Parcel in) {
            return new ImSendUnitDo(in);
        }

        @Override
        public ImSendUnitDo[] newArray(int size) {
            return new ImSendUnitDo[size];
        }
    };

    /**
     * 卡片内容id
     */
    @SerializedName("bizId")
    public String bizId;

    /**
     * 单元名称
     */
    @SerializedName("unitName")
    public String unitName;

    /**
     * 图片
     */
    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 描述
     */
    @SerializedName("desc")
    public String desc;

    /**
     * 销售价格
     */
    @SerializedName("salePrice")
    public double salePrice;

    /**
     * 市场价
     */
    @SerializedName("marketPrice")
    public double marketPrice;

    /**
     * 扩展信息
     */
    @SerializedName("extraData")
    public String extraData;

    /**
     * shopType
     */
    @SerializedName("shopType")
    public int shopType;

    /**
     * ImSendUnitDo 类型
     */
    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    @SuppressWarnings("rawtypes")
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads until readMemberHash16 returns zero or less. Members may come in any order, and
        // any that never appear keep their defaults.
        while (true) {
            int what;
            what = decoder.readMemberHash16();
            if (what <= 0) {
                break;
            }
            switch (what) {
                case 59371:
                    this.extraData = decoder.readString();
                    break;

                case 5801:
                    this.imageUrl = decoder.readString();
                    break;

                case 40637:
                    this.bizId = decoder.readString();
                    break;

                case 14057:
                    this.title = decoder.readString();
                    break;

                case 29329:
                    this.desc = decoder.readString();
                    break;

                case 14389:
                    // shopType and imSendUnitType are read as ints and stay 0 when absent.
                    this.shopType = decoder.readInt();
                    break;

                case 17851:
                    // Both prices are doubles and must be read with readDouble. A price that is
                    // absent stays 0.0, the same as a sent zero.
                    this.salePrice = decoder.readDouble();
                    break;

                case 14948:
                    this.imSendUnitType = decoder.readInt();
                    break;

                case 14378:
                    this.unitName = decoder.readString();
                    break;

                case 27092:
                    this.marketPrice = decoder.readDouble();
                    break;

                default:
                    // Skipping unknown members keeps the reader aligned with the next key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes code then value for each field, in an order unlike decode's. The constructor
        // dispatches by code, so the order does not matter, but each value's type must match the
        // read for its code, for example writeDouble for 27092 against readDouble.
        dest.writeInt(59371);
        dest.writeString(this.extraData);
        dest.writeInt(14378);
        dest.writeString(this.unitName);
        dest.writeInt(14389);
        dest.writeInt(this.shopType);
        dest.writeInt(14948);
        dest.writeInt(this.imSendUnitType);
        dest.writeInt(29329);
        dest.writeString(this.desc);
        dest.writeInt(27092);
        dest.writeDouble(this.marketPrice);
        dest.writeInt(17851);
        dest.writeDouble(this.salePrice);
        dest.writeInt(5801);
        dest.writeString(this.imageUrl);
        dest.writeInt(14057);
        dest.writeString(this.title);
        dest.writeInt(40637);
        dest.writeString(this.bizId);
        // -1 closes this object. When a unit sits inside an ImSendGroupDo parcel, stopping here
        // lets the group constructor read its next code.
        dest.writeInt(-1);
    }

    public ImSendUnitDo() {
    }

    private ImSendUnitDo(Parcel in) {
        while (true) {
            int what;
            what = in.readInt();
            // The loop exits only on -1, which writeToParcel always writes last.
            if (what == -1) {
                break;
            }
            switch (what) {
                case 59371:
                    this.extraData = in.readString();
                    break;

                case 5801:
                    this.imageUrl = in.readString();
                    break;

                case 40637:
                    this.bizId = in.readString();
                    break;

                case 14057:
                    this.title = in.readString();
                    break;

                case 29329:
                    this.desc = in.readString();
                    break;

                case 14389:
                    this.shopType = in.readInt();
                    break;

                case 17851:
                    this.salePrice = in.readDouble();
                    break;

                case 14948:
                    this.imSendUnitType = in.readInt();
                    break;

                case 14378:
                    this.unitName = in.readString();
                    break;

                case 27092:
                    this.marketPrice = in.readDouble();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImSendUnitDo[] array) {
        // Null or zero-length input returns null. Otherwise the output has the same length with
        // null elements kept at their index, so [u, null, v] gives [u.toDPObject(), null,
        // v.toDPObject()].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjects = new DPObject[array.length];
        int i = 0;
        int length = array.length;
        while (i < length) {
            if (array[i] != null) {
                dpObjects[i] = array[i].toDPObject();
            } else {
                dpObjects[i] = null;
            }
            i++;
        }
        return dpObjects;
    }

    public DPObject toDPObject() {
        // DPObject keys are capitalized, such as ExtraData and SalePrice, unlike the JSON names.
        // Prices go in with putDouble, shopType and imSendUnitType with putInt, and the rest with
        // putString.
        return new DPObject("ImSendUnitDo").edit().putString("ExtraData", this.extraData).putString(
                "UnitName", this.unitName).putInt("ShopType", this.shopType).putInt(
                "ImSendUnitType", this.imSendUnitType).putString("Desc", this.desc).putDouble(
                "MarketPrice", this.marketPrice).putDouble("SalePrice", this.salePrice).putString(
                "ImageUrl", this.imageUrl).putString("Title", this.title).putString("BizId",
                this.bizId).generate();
    }

    public String toJson() {
        // A new Gson per call writes the public fields under their @SerializedName names.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
