/*
 * Models one report item: a title, an integer statistic, and a base title with a base value kept
 * as a string, along with the inherited isPresent flag. The same four fields move along three
 * paths. decode reads them by member key from an Unarchiver. writeToParcel and CREATOR use a
 * tagged Parcel layout ending in -1. toDPObject copies them under capitalized names into a
 * DPObject. Tag numbers are shared between the archive and Parcel formats.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopDataReportItemDo extends BasicModel {

    public static final DecodingFactory<ShopDataReportItemDo> DECODER = new DecodingFactory<ShopDataReportItemDo>() {
        @Override
        public ShopDataReportItemDo[] createArray(int size) {
            return (new ShopDataReportItemDo[size]);
        }

        @Override
        public ShopDataReportItemDo createInstance(int protocol) {
            // Only protocol 42663 gives a present item. Other protocols give an item with
            // isPresent false and default fields, not null.
            switch (protocol) {
                case 42663:
                    return new ShopDataReportItemDo();
                default:
                    return new ShopDataReportItemDo(false);
            }
        }
    };

/**
* 条目的标题
*
*/

              @SerializedName("name")
              public String name;

/**
* 统计值
*
*/

              @SerializedName("stats")
              public int stats;

/**
* 基准值的标题
*
*/

              @SerializedName("baseName")
              public String baseName;

/**
* 基准数据值
*
*/

              @SerializedName("baseValue")
              public String baseValue;


public static final Parcelable.Creator<ShopDataReportItemDo> CREATOR = new Parcelable.Creator<ShopDataReportItemDo>()
{
    @Override
    public ShopDataReportItemDo createFromParcel(Parcel in) {
        // Defaults come from the no-argument constructor, so an item parceled without a given tag
        // keeps "", 0 or isPresent true for that field.
        ShopDataReportItemDo object = new ShopDataReportItemDo();
        while(true) {
            int key = in.readInt();
            // The loop exits only on the -1 terminator. Each handled tag reads the value type that
            // writeToParcel wrote after it: an int for isPresent and stats, and a string for the
            // others.
            if (key == -1) {
                return object;
            }
            switch(key) {

            case 2633:
                object.isPresent = in.readInt() == 1;
                break;

            case 61071:
                object.name = in.readString();
                break;

            case 53432:
                // stats is carried as an int while baseValue is carried as a string. Changing
                // either type needs matching edits in writeToParcel, decode and toDPObject.
                object.stats = in.readInt();
                break;

            case 5159:
                object.baseName = in.readString();
                break;

            case 24486:
                object.baseValue = in.readString();
                break;

            }

        }
    }

    @Override
    public  ShopDataReportItemDo[] newArray(int size)
    {
        return new ShopDataReportItemDo[size];
    }
};



    @Override
    public void decode(Unarchiver decoder)
                throws ArchiveException
    {
        // A key of zero or below ends decoding. Each known key calls the reader for its type, and
        // unknown keys are skipped, so extra members in the stream are tolerated.
        while(true) {
            int key = decoder.readMemberHash16();
            if(key <= 0) {
                return;
            }
            switch(key) {

            case 2633:
                this.isPresent = decoder.readBoolean();
                break;

            case 61071:
                this.name = decoder.readString();
                break;

            case 53432:
                this.stats = decoder.readInt();
                break;

            case 5159:
                this.baseName = decoder.readString();
                break;

            case 24486:
                this.baseValue = decoder.readString();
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

            // isPresent is encoded as 1 or 0 and decoded by comparing against 1, so any other int
            // would read as false.
            out.writeInt(2633);
            out.writeInt(isPresent ? 1 : 0);

            out.writeInt(61071);
            out.writeString(this.name);

            out.writeInt(53432);
            out.writeInt(this.stats);

            out.writeInt(5159);
            out.writeString(this.baseName);

            out.writeInt(24486);
            out.writeString(this.baseValue);
            // The final -1 tells createFromParcel that the item ends here, which matters when
            // items are packed into a typed array.
            out.writeInt(-1);
    }

    public  DPObject toDPObject()
    {
        com.dianping.archive.DPObject.Editor builder =
        new com.dianping.archive.DPObject("ShopDataReportItemDo")
                .edit();
        builder.putBoolean("IsPresent", this.isPresent);
        builder.putString("Name", this.name);
        builder.putInt("Stats", this.stats);
        builder.putString("BaseName", this.baseName);
        builder.putString("BaseValue", this.baseValue);
        return builder.generate();

    }
    /**
     * All strings start as empty rather than null, stats starts at 0, and isPresent starts true.
     */
    public  ShopDataReportItemDo()
    {
        this.isPresent = true;
        this.name = "";
        this.stats = 0;
        this.baseName = "";
        this.baseValue = "";

    }

    public  ShopDataReportItemDo(boolean isPresent)
    {
        this.isPresent = isPresent;
        this.name = "";
        this.stats = 0;
        this.baseName = "";
        this.baseValue = "";

    }

    public  ShopDataReportItemDo(boolean isPresent, int initDepth)
    {
        int depth = initDepth + 1;
        this.isPresent = isPresent;
        this.name = "";
        this.stats = 0;
        this.baseName = "";
        this.baseValue = "";

    }

/**
 *
 * 将 ShopDataReportItemDo[] 转化为 DPObject[]
 * @param list
 * @return DPObject[]
 * 如果 list 为 null 或为空时 返回 null
 *
 */
public static DPObject[] toDPObjectArray(ShopDataReportItemDo[] list) {
    if (list == null || list.length <= 0) {
        return null;
    }
    DPObject[] array = new DPObject[list.length];
    for (int i = 0, size = list.length; i < size; i++) {
        // Keeps nulls in place; for example, [item, null, item] turns into [object, null, object].
        if (list[i] == null) {
            array[i] = null;
        } else {
            array[i] = list[i].toDPObject();
        }
    }
    return array;
}


}
