/*
 * Carries an order-permission result, made of an int status, a tip text and a redirect URL, and
 * converts it between an Unarchiver stream, an Android Parcel, a DPObject and JSON. decode and the
 * private Parcel constructor both dispatch on the same integer code per field. writeToParcel
 * writes those codes ahead of each value and ends with -1. When a source omits status, the field
 * stays 0, which cannot be told apart from a status of 0 that was sent.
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
 * im订单权限
 */
public class ImOrderPermissionDO implements Parcelable, Decoding, Serializable {

    public static final DecodingFactory<ImOrderPermissionDO> DECODER = new DecodingFactory<ImOrderPermissionDO>() {

        @Override
        public ImOrderPermissionDO[] createArray(int size) {
            return new ImOrderPermissionDO[size];
        }

        @Override
        public ImOrderPermissionDO createInstance(int what) {
            // Only this class code produces an instance; any other code returns null.
            if (what == 29) {
                return new ImOrderPermissionDO();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<ImOrderPermissionDO> CREATOR =
            new Parcelable.Creator<ImOrderPermissionDO>() {

                @Override
                @SuppressWarnings({
                        "unchecked",
                        "rawtypes"
                })
                public ImOrderPermissionDO createFromParcel(Parcel in) {
                    return new ImOrderPermissionDO(in);
                }

                @Override
                public ImOrderPermissionDO[] newArray(int size) {
                    return new ImOrderPermissionDO[size];
                }
            };

    /**
     * 跳转页面
     */
    @SerializedName("redirectUrl")
    public String redirectUrl;

    /**
     * 提示语
     */
    @SerializedName("tips")
    public String tips;

    /**
     * 权限状态
     */
    @SerializedName("status")
    public int status;

    @SuppressWarnings("rawtypes")
    public void decode(Unarchiver decoder) throws ArchiveException {
        // The loop ends when readMemberHash16 returns zero or less. Members may come in any order,
        // and absent ones keep their defaults.
        while (true) {
            int what;
            what = decoder.readMemberHash16();
            if (what <= 0) {
                break;
            }
            switch (what) {
                case 1343:
                    // status is the only int member and is read with readInt; tips and redirectUrl
                    // are strings.
                    this.status = decoder.readInt();
                    break;

                case 21262:
                    this.tips = decoder.readString();
                    break;

                case 33411:
                    this.redirectUrl = decoder.readString();
                    break;

                default:
                    // Unknown members are skipped so that the next key read starts at a key and
                    // not inside a value.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes code and value pairs using the codes the constructor switches on, with the
        // trailing -1 ending its loop.
        dest.writeInt(33411);
        dest.writeString(this.redirectUrl);
        dest.writeInt(21262);
        dest.writeString(this.tips);
        dest.writeInt(1343);
        dest.writeInt(this.status);
        dest.writeInt(-1);
    }

    public ImOrderPermissionDO() {
    }

    private ImOrderPermissionDO(Parcel in) {
        // Reads codes until -1, so the codes handled here must match those written by
        // writeToParcel one for one, with the same value types.
        while (true) {
            int what;
            what = in.readInt();
            if (what == -1) {
                break;
            }
            switch (what) {
                case 1343:
                    this.status = in.readInt();
                    break;

                case 21262:
                    this.tips = in.readString();
                    break;

                case 33411:
                    this.redirectUrl = in.readString();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImOrderPermissionDO[] array) {
        // Returns null for null or empty input. Null elements map to null at the same index, and
        // the result has the input's length.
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
        // Keys match the JSON names: redirectUrl and tips go in as strings, status as an int.
        return new DPObject("ImOrderPermissionDO").edit().putString("redirectUrl", this.redirectUrl)
                .putString("tips", this.tips).putInt("status", this.status).generate();
    }

    public String toJson() {
        // A new Gson is made per call and uses the @SerializedName names for the keys.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
