/*
 * Holds an array of QuickReplyDo entries and converts it between an archive stream read by decode,
 * an Android Parcel of tag/value pairs ending in -1, a DPObject and Gson JSON. DECODER creates an
 * instance only for type tag 41658, and decode then fills it; CREATOR rebuilds one from a Parcel
 * through the private constructor. The member tag 61426 links decode, writeToParcel and the Parcel
 * constructor, so changing it in one place means changing it in all three.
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

public class QuickReplyListDo implements Parcelable, Decoding, Serializable
{
    public static final DecodingFactory<QuickReplyListDo> DECODER = new DecodingFactory<QuickReplyListDo>()
    {

        @Override
        public QuickReplyListDo[] createArray(int size)
        {
            return new QuickReplyListDo[size];
        }

        @Override
        public QuickReplyListDo createInstance(int type)
        {
            // Any other type tag yields null, so the caller gets no object for a type it did not
            // ask for.
            if (type == 41658)
            {
                return new QuickReplyListDo();
            }
            return null;
        }
    };

    public static final Creator<QuickReplyListDo> CREATOR = new Creator<QuickReplyListDo>()
    {
        @Override
        public QuickReplyListDo createFromParcel(Parcel source)
        {
            return new QuickReplyListDo(source);
        }

        @Override
        public QuickReplyListDo[] newArray(int size)
        {
            return new QuickReplyListDo[size];
        }
    };
    @SerializedName ("quickReplyDoList")
    public QuickReplyDo[] quickReplyDoList;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException
    {
        // Reads member hashes until one is zero or negative, which ends the object; hashes this
        // class does not list are skipped whole so the rest of the stream still lines up.
        while (true)
        {
            int index = decoder.readMemberHash16();
            if (index <= 0)
            {
                break;
            }

            switch (index)
            {
                case 61426:
                    this.quickReplyDoList = decoder.readArray(QuickReplyDo.DECODER);
                    continue;
                default:
                    decoder.skipAnyObject();
                    continue;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(61426);
        dest.writeTypedArray(this.quickReplyDoList, flags);
        // The -1 sentinel tells the Parcel constructor where this object's pairs end.
        dest.writeInt(-1);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public QuickReplyListDo()
    {
    }

    private QuickReplyListDo(Parcel source)
    {
        // Reads tag/value pairs in any order until the -1 sentinel that writeToParcel appends.
        while (true)
        {
            int index = source.readInt();
            if (index == -1)
            {
                return;
            }

            switch (index)
            {
                case 61426:
                    this.quickReplyDoList = source.createTypedArray(QuickReplyDo.CREATOR);
                    continue;
            }
        }
    }

    public static DPObject[] toDPObjectArray(QuickReplyListDo[] objects)
    {
        // Null or empty input returns null rather than an empty array; null elements stay null at
        // the same index, so [a, null] gives [a's DPObject, null].
        DPObject[] dpObjects = null;
        if (objects != null && objects.length > 0)
        {
            dpObjects = new DPObject[objects.length];
            for (int i = 0, len = objects.length; i < len; i++)
            {
                if (objects[i] != null)
                {
                    dpObjects[i] = objects[i].toDPObject();
                } else
                {
                    dpObjects[i] = null;
                }

            }
        }
        return dpObjects;
    }

    public DPObject toDPObject()
    {
        DPObject.Editor mObj = new DPObject("QuickReplyListDo").edit();

        // The nested array goes through QuickReplyDo.toDPObjectArray, so a null or empty list is
        // stored as null.
        mObj.putArray("quickReplyDoList", QuickReplyDo.toDPObjectArray(this.quickReplyDoList));
        return mObj.generate();
    }

    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
