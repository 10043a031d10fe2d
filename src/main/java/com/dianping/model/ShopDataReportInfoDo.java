/*
 * Models a data report with a query time string and a list of ShopDataReportMessageDo messages,
 * plus the inherited isPresent flag. decode fills it from an Unarchiver. writeToParcel and CREATOR
 * use a tagged Parcel layout where each int key comes before its value and -1 ends the object.
 * toDPObject copies the fields into a DPObject. The message list is handled by
 * ShopDataReportMessageDo's DECODER, CREATOR and toDPObjectArray.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopDataReportInfoDo extends BasicModel {

    public static final DecodingFactory<ShopDataReportInfoDo> DECODER = new DecodingFactory<ShopDataReportInfoDo>() {
        @Override
        public ShopDataReportInfoDo[] createArray(int size) {
            return (new ShopDataReportInfoDo[size]);
        }

        @Override
        public ShopDataReportInfoDo createInstance(int protocol) {
            // Protocol 46988 returns a present report. Every other protocol returns a report with
            // isPresent false, never null.
            switch (protocol) {
                case 46988:
                    return new ShopDataReportInfoDo();
                default:
                    return new ShopDataReportInfoDo(false);
            }
        }
    };

/**
* 数据报告查询时间
*
*/

              @SerializedName("queryDateTime")
              public String queryDateTime;

/**
* 数据报告消息列表
*
*/

              @SerializedName("messageList")
              public ShopDataReportMessageDo[] messageList;


public static final Parcelable.Creator<ShopDataReportInfoDo> CREATOR = new Parcelable.Creator<ShopDataReportInfoDo>()
{
    @Override
    public ShopDataReportInfoDo createFromParcel(Parcel in) {
        // Begins from the defaults (empty queryDateTime, zero-length messageList, isPresent true),
        // so any tag absent from the parcel leaves its value unchanged.
        ShopDataReportInfoDo object = new ShopDataReportInfoDo();
        while(true) {
            int key = in.readInt();
            // Reading stops only at the -1 that writeToParcel writes last. Tags other than the
            // three handled below are not skipped, so the two methods must keep the same tag set.
            if (key == -1) {
                return object;
            }
            switch(key) {

            case 2633:
                object.isPresent = in.readInt() == 1;
                break;

            case 37313:
                object.queryDateTime = in.readString();
                break;

            case 24190:
                // The element creator must match the element type that writeTypedArray wrote in
                // writeToParcel.
                object.messageList = in.createTypedArray(ShopDataReportMessageDo.CREATOR);
                break;

            }

        }
    }

    @Override
    public  ShopDataReportInfoDo[] newArray(int size)
    {
        return new ShopDataReportInfoDo[size];
    }
};



    @Override
    public void decode(Unarchiver decoder)
                throws ArchiveException
    {
        while(true) {
            int key = decoder.readMemberHash16();
            // Stops at a key of zero or less. Members with unknown keys are passed over with
            // skipAnyObject.
            if(key <= 0) {
                return;
            }
            switch(key) {

            case 2633:
                this.isPresent = decoder.readBoolean();
                break;

            case 37313:
                this.queryDateTime = decoder.readString();
                break;

            case 24190:
                this.messageList = decoder.readArray(ShopDataReportMessageDo.DECODER);
                break; 
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {

            // Tag order here need not match the reader, since createFromParcel dispatches on each
            // tag. Every value must still come directly after its tag.
            out.writeInt(2633);
            out.writeInt(isPresent ? 1 : 0);

            out.writeInt(37313);
            out.writeString(this.queryDateTime);

            out.writeInt(24190);
            out.writeTypedArray(this.messageList, flags);
            out.writeInt(-1);
    }

    public  DPObject toDPObject()
    {
        com.dianping.archive.DPObject.Editor builder =
        new com.dianping.archive.DPObject("ShopDataReportInfoDo")
                .edit();
        builder.putBoolean("IsPresent", this.isPresent);
        builder.putString("QueryDateTime", this.queryDateTime);
        // A zero-length messageList, as the constructors set it, reaches putArray as null, because
        // toDPObjectArray returns null for empty input.
        builder.putArray("MessageList", ShopDataReportMessageDo.toDPObjectArray(this.messageList));
        return builder.generate();

    }
    public  ShopDataReportInfoDo()
    {
        this.isPresent = true;
        this.queryDateTime = "";
        this.messageList = new ShopDataReportMessageDo[0];

    }

    public  ShopDataReportInfoDo(boolean isPresent)
    {
        this.isPresent = isPresent;
        this.queryDateTime = "";
        this.messageList = new ShopDataReportMessageDo[0];

    }

    public  ShopDataReportInfoDo(boolean isPresent, int initDepth)
    {
        int depth = initDepth + 1;
        this.isPresent = isPresent;
        this.queryDateTime = "";
        this.messageList = new ShopDataReportMessageDo[0];

    }

/**
 *
 * 将 ShopDataReportInfoDo[] 转化为 DPObject[]
 * @param list
 * @return DPObject[]
 * 如果 list 为 null 或为空时 返回 null
 *
 */
public static DPObject[] toDPObjectArray(ShopDataReportInfoDo[] list) {
    if (list == null || list.length <= 0) {
        return null;
    }
    DPObject[] array = new DPObject[list.length];
    for (int i = 0, size = list.length; i < size; i++) {
        // A null report keeps its slot as null, and the other slots are converted one by one.
        if (list[i] == null) {
            array[i] = null;
        } else {
            array[i] = list[i].toDPObject();
        }
    }
    return array;
}


}
