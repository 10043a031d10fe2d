/*
 * Holds one order's details and converts them between four forms: an Unarchiver stream, an Android
 * Parcel, a DPObject and JSON. The details are phone, branch and shop names, shop id, description,
 * status, amount and user name, all strings, plus a long messageId. decode fills the fields from
 * members keyed by integer codes. writeToParcel and the private Parcel constructor round-trip the
 * same fields under the same codes, ending with -1. toDPObject and toJson copy the fields out
 * under their plain names. DECODER and CREATOR are how the archive and Parcel code create
 * instances, and any field neither path sets keeps its Java default of null or 0.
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
 * 订单信息
 */
public class ImOrderDO implements Parcelable, Decoding, Serializable {

    public static final DecodingFactory<ImOrderDO> DECODER = new DecodingFactory<ImOrderDO>() {

        @Override
        public ImOrderDO[] createArray(int size) {
            return new ImOrderDO[size];
        }

        @Override
        public ImOrderDO createInstance(int what) {
            // Only this class code produces an instance; any other code returns null.
            if (what == 54236) {
                return new ImOrderDO();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ImOrderDO> CREATOR = new Parcelable.Creator<ImOrderDO>() {

        @Override
        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public ImOrderDO createFromParcel(Parcel in) {
            // Hands the whole parcel to the private constructor, which reads until the -1 that
            // writeToParcel writes last.
            return new ImOrderDO(in);
        }

        @Override
        public ImOrderDO[] newArray(int size) {
            return new ImOrderDO[size];
        }
    };

    /**
     * 用户电话
     */
    @SerializedName("phone")
    public String phone;

    /**
     * 支行名称
     */
    @SerializedName("branchName")
    public String branchName;

    /**
     * 商户名称
     */
    @SerializedName("shopName")
    public String shopName;

    /**
     * 商户Id
     */
    @SerializedName("shopId")
    public String shopId;

    /**
     * 消息Id
     */
    @SerializedName("messageId")
    public long messageId;

    /**
     * 订单描述
     */
    @SerializedName("orderDesc")
    public String orderDesc;

    /**
     * 订单状态
     */
    @SerializedName("orderStatus")
    public String orderStatus;

    /**
     * 订单金额
     */
    @SerializedName("amount")
    public String amount;

    /**
     * 用户名
     */
    @SerializedName("userName")
    public String userName;

    @SuppressWarnings("rawtypes")
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads key and value pairs until readMemberHash16 returns zero or a negative value, which
        // ends this object. Keys may come in any order. A key that never appears leaves its field
        // unchanged.
        while (true) {
            int what;
            what = decoder.readMemberHash16();
            if (what <= 0) {
                break;
            }
            switch (what) {
                case 46537:
                    this.shopName = decoder.readString();
                    break;

                case 13467:
                    this.shopId = decoder.readString();
                    break;

                case 19038:
                    this.orderDesc = decoder.readString();
                    break;

                case 3308:
                    this.userName = decoder.readString();
                    break;

                case 35241:
                    // messageId is the only numeric member, so it alone is read with readLong;
                    // every other case reads a string.
                    this.messageId = decoder.readLong();
                    break;

                case 29129:
                    this.orderStatus = decoder.readString();
                    break;

                case 9193:
                    this.branchName = decoder.readString();
                    break;

                case 15157:
                    this.phone = decoder.readString();
                    break;

                case 64482:
                    this.amount = decoder.readString();
                    break;

                default:
                    // Unknown members have their value skipped rather than rejected. Without this,
                    // the next readMemberHash16 would start inside the unread value, and a stream
                    // with extra members would not decode.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as its int code followed by its value, using the codes the
        // constructor switches on. The write order differs from decode's, which is fine because
        // the reader dispatches by code.
        dest.writeInt(15157);
        dest.writeString(this.phone);
        dest.writeInt(9193);
        dest.writeString(this.branchName);
        dest.writeInt(46537);
        dest.writeString(this.shopName);
        dest.writeInt(13467);
        dest.writeString(this.shopId);
        dest.writeInt(35241);
        dest.writeLong(this.messageId);
        dest.writeInt(19038);
        dest.writeString(this.orderDesc);
        dest.writeInt(29129);
        dest.writeString(this.orderStatus);
        dest.writeInt(64482);
        dest.writeString(this.amount);
        dest.writeInt(3308);
        dest.writeString(this.userName);
        // -1 marks the end of this object's fields, and the constructor's loop stops only on it,
        // so it must stay last.
        dest.writeInt(-1);
    }

    public ImOrderDO() {
    }

    /**
     * Rebuilds the object from code and value pairs until -1. Each value must be read with the
     * type writeToParcel wrote for its code, for example readLong for messageId.
     */
    private ImOrderDO(Parcel in) {
        while (true) {
            int what;
            what = in.readInt();
            if (what == -1) {
                break;
            }
            switch (what) {
                case 46537:
                    this.shopName = in.readString();
                    break;

                case 13467:
                    this.shopId = in.readString();
                    break;

                case 19038:
                    this.orderDesc = in.readString();
                    break;

                case 3308:
                    this.userName = in.readString();
                    break;

                case 35241:
                    this.messageId = in.readLong();
                    break;

                case 29129:
                    this.orderStatus = in.readString();
                    break;

                case 9193:
                    this.branchName = in.readString();
                    break;

                case 15157:
                    this.phone = in.readString();
                    break;

                case 64482:
                    this.amount = in.readString();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImOrderDO[] array) {
        // Null or zero-length input returns null, not an empty array. Otherwise the result has the
        // same length and null entries stay null at their index, so [a, null] becomes
        // [a.toDPObject(), null].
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
        // Keys are the lowercase field names, matching the JSON names. messageId goes in with
        // putLong and every other field with putString.
        return new DPObject("ImOrderDO").edit().putString("phone", this.phone).putString("branchName",
                this.branchName).putString("shopName", this.shopName)
                .putString("shopId", this.shopId).putLong("messageId", this.messageId).putString(
                        "orderDesc", this.orderDesc).putString("orderStatus", this.orderStatus)
                .putString("amount", this.amount).putString("userName", this.userName)
                .generate();
    }

    public String toJson() {
        // A new Gson is built on each call. It writes the public fields under their
        // @SerializedName names and, by default, leaves out fields whose value is null.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
