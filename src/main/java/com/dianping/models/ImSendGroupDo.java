/*
 * Describes a message card that groups ImSendUnitDo entries with its own name, icon, description,
 * string data, unit type and js names. It converts the card between an Unarchiver stream, an
 * Android Parcel, a DPObject and JSON. decode and the private Parcel constructor dispatch on the
 * same integer codes that writeToParcel writes before each value, ending with -1. The nested
 * imSendUnits array goes through ImSendUnitDo's DECODER, CREATOR and toDPObjectArray, so changes
 * to that class carry into this one. The codes for unitName, desc and imSendUnitType are the same
 * values ImSendUnitDo uses for its fields of those names.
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
 * im 消息扩展卡片信息实体类
 */
public class ImSendGroupDo implements Parcelable, Decoding, Serializable {

    public static final DecodingFactory<ImSendGroupDo> DECODER =
            new DecodingFactory<ImSendGroupDo>() {

                @Override
                public ImSendGroupDo[] createArray(int size) {
                    return new ImSendGroupDo[size];
                }

                @Override
                public ImSendGroupDo createInstance(int what) {
                    // Only this class code produces an instance; any other code returns null.
                    if (what == 43501) {
                        return new ImSendGroupDo();
                    }
                    return null;
                }
            };

    public static final Parcelable.Creator<ImSendGroupDo> CREATOR =
            new Parcelable.Creator<ImSendGroupDo>() {

                @Override
                @SuppressWarnings({
                        "unchecked",
                        "rawtypes"
                })
                public ImSendGroupDo createFromParcel(Parcel in) {
                    return new ImSendGroupDo(in);
                }

                @Override
                public ImSendGroupDo[] newArray(int size) {
                    return new ImSendGroupDo[size];
                }
            };

    /**
     * 单元名称
     */
    @SerializedName("unitName")
    public String unitName;

    /**
     * 图标
     */
    @SerializedName("icon")
    public String icon;
    /**
     * 描述
     */
    @SerializedName("desc")
    public String desc;

    /**
     * 动态模板数据
     */
    @SerializedName("picassoDatas")
    public String[] picassoDatas;

    /**
     * ImSendUnitDo 类型
     */
    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    /**
     * 卡片视图实体
     */
    @SerializedName("imSendUnits")
    public ImSendUnitDo[] imSendUnits;

    /**
     * 动态卡片实际类名
     */
    @SerializedName("jsVcName")
    public String jsVcName;

    /**
     * 卡片内单元列表类名
     */
    @SerializedName("jsListName")
    public String jsListName;

    /**
     * 卡片取值key
     */
    @SerializedName("jsName")
    public String jsName;

    @SuppressWarnings("rawtypes")
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads members until readMemberHash16 returns zero or less. Fields whose keys never
        // appear keep their defaults: null for strings and arrays, 0 for imSendUnitType.
        while (true) {
            int what;
            what = decoder.readMemberHash16();
            if (what <= 0) {
                break;
            }
            switch (what) {
                case 14378:
                    this.unitName = decoder.readString();
                    break;

                case 893:
                    this.jsVcName = decoder.readString();
                    break;

                case 55550:
                    // picassoDatas is the only plain string array and is read with
                    // readStringArray.
                    this.picassoDatas = decoder.readStringArray();
                    break;

                case 40788:
                    this.jsName = decoder.readString();
                    break;

                case 39127:
                    this.jsListName = decoder.readString();
                    break;

                case 48917:
                    // Each nested unit is built by ImSendUnitDo.DECODER, which reads that unit's
                    // own members.
                    this.imSendUnits = decoder.readArray(ImSendUnitDo.DECODER);
                    break;

                case 45243:
                    this.icon = decoder.readString();
                    break;

                case 29329:
                    this.desc = decoder.readString();
                    break;

                case 14948:
                    this.imSendUnitType = decoder.readInt();
                    break;

                default:
                    // Unknown members are skipped so decoding can go on past them.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(14378);
        dest.writeString(this.unitName);
        dest.writeInt(893);
        dest.writeString(this.jsVcName);
        // writeStringArray and createStringArray form a pair, so a null array is written as length
        // -1 and comes back as null.
        dest.writeInt(55550);
        dest.writeStringArray(this.picassoDatas);
        dest.writeInt(40788);
        dest.writeString(this.jsName);
        dest.writeInt(39127);
        dest.writeString(this.jsListName);
        dest.writeInt(48917);
        // writeTypedArray calls ImSendUnitDo.writeToParcel for each element, nesting that object's
        // own code stream and -1 inside this one.
        dest.writeTypedArray(this.imSendUnits, flags);
        dest.writeInt(45243);
        dest.writeString(this.icon);
        dest.writeInt(29329);
        dest.writeString(this.desc);
        dest.writeInt(14948);
        dest.writeInt(this.imSendUnitType);
        // -1 ends this object's members, and the constructor's loop exits only on it.
        dest.writeInt(-1);
    }

    public ImSendGroupDo() {
    }

    /**
     * Reads code and value pairs until -1. Each code must read the type written for it, for
     * example createStringArray for picassoDatas and readInt for imSendUnitType.
     */
    private ImSendGroupDo(Parcel in) {
        while (true) {
            int what;
            what = in.readInt();
            if (what == -1) {
                break;
            }
            switch (what) {
                case 14378:
                    this.unitName = in.readString();
                    break;

                case 893:
                    this.jsVcName = in.readString();
                    break;

                case 55550:
                    this.picassoDatas = in.createStringArray();
                    break;

                case 40788:
                    this.jsName = in.readString();
                    break;

                case 39127:
                    this.jsListName = in.readString();
                    break;

                case 48917:
                    // Reads the nested units with ImSendUnitDo.CREATOR, matching the
                    // writeTypedArray call in writeToParcel.
                    this.imSendUnits = in.createTypedArray(ImSendUnitDo.CREATOR);
                    break;

                case 45243:
                    this.icon = in.readString();
                    break;

                case 29329:
                    this.desc = in.readString();
                    break;

                case 14948:
                    this.imSendUnitType = in.readInt();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImSendGroupDo[] array) {
        // Null or empty input returns null. Otherwise null entries stay null at their index, and
        // the result keeps the input's length.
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
        // Unlike the JSON names, the DPObject keys start with a capital letter, such as UnitName
        // and ImSendUnits. A null or empty imSendUnits array reaches putArray as null, because
        // ImSendUnitDo.toDPObjectArray returns null in both cases.
        return new DPObject("ImSendGroupDo").edit().putString("UnitName", this.unitName).putString(
                "JsVcName", this.jsVcName).putStringArray("PicassoDatas", this.picassoDatas)
                .putString("JsName", this.jsName).putString("JsListName", this.jsListName)
                .putArray("ImSendUnits", ImSendUnitDo.toDPObjectArray(this.imSendUnits))
                .putString("Icon", this.icon).putString("Desc", this.desc).putInt(
                        "ImSendUnitType", this.imSendUnitType).generate();
    }

    public String toJson() {
        // A new Gson per call writes the fields under their @SerializedName names, recursing into
        // imSendUnits.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
