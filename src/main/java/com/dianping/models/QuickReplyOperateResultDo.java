/*
 * Holds an int code with errorMsg and data strings, and converts them between an archive stream,
 * an Android Parcel, a DPObject and Gson JSON. DECODER creates an instance only for type tag
 * 52357, after which decode fills fields by member hash; CREATOR rebuilds one from a Parcel
 * through the private constructor. Each field keeps one hash across decode, writeToParcel and the
 * Parcel constructor: 37743 for errorMsg, 44483 for code and 61316 for data.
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

public class QuickReplyOperateResultDo implements Parcelable, Decoding, Serializable
{
    public static final DecodingFactory<QuickReplyOperateResultDo> DECODER = new DecodingFactory<QuickReplyOperateResultDo>() {

        @Override
        public QuickReplyOperateResultDo[] createArray(int size) {
            return new QuickReplyOperateResultDo[size];
        }

        @Override
        public QuickReplyOperateResultDo createInstance(int type) {
            if (type == 52357) {
                return new QuickReplyOperateResultDo();
            }
            return null;
        }
    };
    
    public static final Creator<QuickReplyOperateResultDo> CREATOR = new Creator<QuickReplyOperateResultDo>() {
        @Override
        public QuickReplyOperateResultDo createFromParcel(Parcel source) {
            return new QuickReplyOperateResultDo(source);
        }

        @Override
        public QuickReplyOperateResultDo[] newArray(int size) {
            return new QuickReplyOperateResultDo[size];
        }
    };
    @SerializedName("errorMsg")
    public String errorMsg;
    @SerializedName("data")
    public String data;
    @SerializedName("code")
    public int code;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a member hash of zero or less; a hash not listed here is skipped with
        // skipAnyObject so the remaining members can still be read.
        while (true) {
            int index = decoder.readMemberHash16();
            if (index <= 0) {
                break;
            }

            switch (index) {
                case 37743:
                    errorMsg = decoder.readString();
                    // This break leaves only the switch, not the while loop, so reading goes on
                    // with the next member hash.
                    break;
                case 44483:
                    code = decoder.readInt();
                    break;
                case 61316:
                    data = decoder.readString();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Data is written first, but order does not matter because the reader matches each value
        // by the tag before it; the trailing -1 ends the object.
        dest.writeInt(61316);
        dest.writeString(this.data);
        dest.writeInt(37743);
        dest.writeString(this.errorMsg);
        dest.writeInt(44483);
        dest.writeInt(this.code);
        dest.writeInt(-1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public QuickReplyOperateResultDo()
    {
    }

    private QuickReplyOperateResultDo(Parcel source)
    {
        // Fields absent from the Parcel keep their defaults: null for the two strings and 0 for
        // code.
        while (true) {
            int index = source.readInt();
            if (index == -1) {
                return;
            }

            switch (index) {
                case 37743:
                    errorMsg = source.readString();
                    break;
                case 44483:
                    code = source.readInt();
                    break;
                case 61316:
                    data = source.readString();
                    break;
            }
        }
    }

    public static DPObject[] toDPObjectArray(QuickReplyOperateResultDo[] objects)
    {
        // Null or empty input returns null rather than an empty array; null elements stay null at
        // the same index, so [r, null] gives [r's DPObject, null].
        DPObject[] dpObjects = null;
        if (objects != null && objects.length > 0)
        {
            dpObjects = new DPObject[objects.length];
            for (int i = 0, len = objects.length; i < len; i++)
            {
                if (objects[i] != null)
                {
                    dpObjects[i] = objects[i].toDPObject();
                }
                else
                {
                    dpObjects[i] = null;
                }

            }
        }
        return dpObjects;
    }

    public DPObject toDPObject()
    {
        DPObject.Editor mObj = new DPObject("QuickReplyOperateResultDo").edit();

        mObj.putString("data", this.data);
        mObj.putString("errorMsg", this.errorMsg);
        // Code is a primitive, so it is always stored, as 0 when it was never set.
        mObj.putInt("code", this.code);
        return mObj.generate();
    }

    public String toJson()
    {
        Gson gson = new Gson();
        // Gson names the JSON keys after the @SerializedName values, which here equal the field
        // names.
        return gson.toJson(this);
    }
}
