/*
 * Wraps an array of ShopMessageDo entries with a publish time and converts between an archive
 * stream, a keyed Parcel and a DPObject in the same way its element type does. Each path hands the
 * array to ShopMessageDo: decode uses ShopMessageDo.DECODER, the parcel uses
 * ShopMessageDo.CREATOR, and toDPObject uses ShopMessageDo.toDPObjectArray.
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
 * 原生互动消息列表对象
 */
public class ShopMessageListDo extends BasicModel {

    public static final DecodingFactory<ShopMessageListDo> DECODER = new DecodingFactory<ShopMessageListDo>() {
        public ShopMessageListDo[] createArray(int size) {
            return new ShopMessageListDo[size];
        }

        public ShopMessageListDo createInstance(int hash16) {
            // Type 32510 gives a present instance; any other type gives one with isPresent false,
            // never null.
            if (hash16 == 32510)
                return new ShopMessageListDo();

            return new ShopMessageListDo(false);
        }
    };

    public static final Parcelable.Creator<ShopMessageListDo> CREATOR = new Parcelable.Creator<ShopMessageListDo>() {
        public ShopMessageListDo createFromParcel(Parcel in) {
            // Defaults from the no-arg constructor survive for any key the parcel lacks; for
            // example, messageList stays a zero-length array.
            ShopMessageListDo parcelModel = new ShopMessageListDo();

            while (true) {
                int key = in.readInt();
                switch (key) {
                    default:
                        break;
                    case -1:
                        return parcelModel;
                    case 24190:
                        // Each element is rebuilt by ShopMessageDo.CREATOR, which reads its own
                        // keyed fields up to its own -1, so this outer loop resumes at the next
                        // outer key.
                        parcelModel.messageList = in
                                .createTypedArray(ShopMessageDo.CREATOR);
                        break;
                    case 4259:
                        parcelModel.publicTime = in.readString();
                        break;
                    case 2633:
                        parcelModel.isPresent = (in.readInt() == 1);
                        break;
                }
            }
        }

        public ShopMessageListDo[] newArray(int size) {
            return new ShopMessageListDo[size];
        }
    };

    /**
     * 原生互动消息列表
     */
    @SerializedName("messageList")
    public ShopMessageDo[] messageList;
    @SerializedName("publicTime")
    public String publicTime;


    public void decode(Unarchiver archive) throws ArchiveException {
        while (true) {
            int hash16 = archive.readMemberHash16();
            if (hash16 <= 0)
                return;
            switch (hash16) {
                default:
                    archive.skipAnyObject();
                    break;
                case 2633:
                    this.isPresent = archive.readBoolean();
                    break;
                case 24190:
                    // Elements are built through ShopMessageDo.DECODER, whose createInstance
                    // returns an object for every type.
                    this.messageList = archive
                            .readArray(ShopMessageDo.DECODER);
                    break;
                case 4259:
                    this.publicTime = archive.readString();
            }

        }


    }

    /**
     * Key 24190 is followed by the typed array in the layout that createTypedArray reads. The
     * outer -1 comes only after every element has written its own fields and terminator.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(24190);
        parcel.writeTypedArray(this.messageList, flags);
        parcel.writeInt(4259);
        parcel.writeString(this.publicTime);
        parcel.writeInt(-1);
    }

    public static DPObject[] toDPObjectArray(
            ShopMessageListDo[] models) {
        // Null or empty input returns null. A null element maps to null in the same slot, and
        // every other element goes through its toDPObject.
        DPObject[] objects = null;
        int i;
        if (models != null) {
            i = models.length;
            if (i > 0) {
                objects = new DPObject[models.length];
                int length = objects.length;
                for (i = 0; ; i++) {
                    if (i >= length)
                        break;
                    if (models[i] != null)
                        objects[i] = models[i]
                                .toDPObject();
                    else
                        objects[i] = null;
                }
            }
        }

        return objects;
    }

    public DPObject toDPObject() {
        // An empty messageList makes ShopMessageDo.toDPObjectArray return null, so MessageList is
        // put as null rather than as an empty array.
        return new DPObject("ShopMessageListDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putArray("MessageList",
                        ShopMessageDo.toDPObjectArray(this.messageList))
                .putString("PublicTime", this.publicTime).generate();
    }

    public ShopMessageListDo() {
        this.isPresent = true;
        // Starts with a zero-length array, not null, so code that loops over messageList works
        // before any data arrives.
        this.messageList = new ShopMessageDo[0];
        this.publicTime = "";
    }

    public ShopMessageListDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.messageList = new ShopMessageDo[0];
        this.publicTime = "";
    }

    public ShopMessageListDo(boolean isPresent, int initDepth) {
        // initDepth changes nothing; the defaults match those of the other constructors.
        int nextDepth = initDepth + 1;
        this.isPresent = isPresent;
        this.messageList = new ShopMessageDo[0];
        this.publicTime = "";
    }

}
