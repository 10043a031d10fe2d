/*
 * Models one data module with an ID, a name and an integer value, plus the inherited isPresent
 * flag. It has three encodings: decode reads keyed members from an Unarchiver; writeToParcel and
 * CREATOR use a tagged Parcel layout of int key then value, ending with -1; and toDPObject copies
 * the fields into a DPObject. The Parcel tags reuse the same numbers as the archive member keys,
 * so one key table describes both formats.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopDataModuleDo extends BasicModel {

    public static final DecodingFactory<ShopDataModuleDo> DECODER = new DecodingFactory<ShopDataModuleDo>() {
        @Override
        public ShopDataModuleDo[] createArray(int size) {
            return (new ShopDataModuleDo[size]);
        }

        @Override
        public ShopDataModuleDo createInstance(int protocol) {
            // Protocol 41177 yields a present instance. Any other protocol still yields an object
            // rather than null, but with isPresent false and default fields.
            switch (protocol) {
                case 41177:
                    return new ShopDataModuleDo();
                default:
                    return new ShopDataModuleDo(false);
            }
        }
    };

/**
* 数据模块ID
*
*/

              @SerializedName("dataModuleId")
              public int dataModuleId;

/**
* 数据模块名称
*
*/
              @SerializedName("dataModuleName")
              public String dataModuleName;

/**
* 数据模块的数值
*
*/
              @SerializedName("data")
              public int data;


public static final Parcelable.Creator<ShopDataModuleDo> CREATOR = new Parcelable.Creator<ShopDataModuleDo>()
{
    @Override
    public ShopDataModuleDo createFromParcel(Parcel in) {
        // Starts from the default constructor, so a field whose tag is missing from the parcel
        // keeps its default ("" or 0, with isPresent true).
        ShopDataModuleDo object = new ShopDataModuleDo();
        while(true) {
            int key = in.readInt();
            // -1 is the end marker that writeToParcel writes last. The switch has no default
            // branch, so the value after an unmatched tag is not consumed, and the reader depends
            // on its tag set matching writeToParcel exactly.
            if (key == -1) {
                return object;
            }
            switch(key) {

            case 2633:
                // isPresent travels as an int, 1 for true and 0 for false, the same way
                // writeToParcel encodes it.
                object.isPresent = in.readInt() == 1;
                break;

            case 5746:
                object.dataModuleId = in.readInt();
                break;

            case 33318:
                object.dataModuleName = in.readString();
                break;

            case 25578:
                object.data = in.readInt();
                break;

            }

        }
    }

    @Override
    public  ShopDataModuleDo[] newArray(int size)
    {
        return new ShopDataModuleDo[size];
    }
};



    @Override
    public void decode(Unarchiver decoder)
                throws ArchiveException
    {
        // Each matched key reads the value type that key carries (boolean, int or string). Unknown
        // keys are skipped, and a key of zero or below ends decoding.
        while(true) {
            int key = decoder.readMemberHash16();
            if(key <= 0) {
                return;
            }
            switch(key) {

            case 2633:
                this.isPresent = decoder.readBoolean();
                break;

            case 5746:
                this.dataModuleId = decoder.readInt();
                break;

            case 33318:
                this.dataModuleName = decoder.readString();
                break;

            case 25578:
                this.data = decoder.readInt();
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

            out.writeInt(2633);
            out.writeInt(isPresent ? 1 : 0);

            out.writeInt(5746);
            out.writeInt(this.dataModuleId);

            out.writeInt(33318);
            out.writeString(this.dataModuleName);

            out.writeInt(25578);
            out.writeInt(this.data);
            // Ends the tagged sequence; createFromParcel keeps looping until it reads this -1.
            out.writeInt(-1);
    }

    public  DPObject toDPObject()
    {
        com.dianping.archive.DPObject.Editor builder =
        new com.dianping.archive.DPObject("ShopDataModuleDo")
                .edit();
        builder.putBoolean("IsPresent", this.isPresent);
        builder.putInt("DataModuleId", this.dataModuleId);
        builder.putString("DataModuleName", this.dataModuleName);
        builder.putInt("Data", this.data);
        return builder.generate();

    }
    public  ShopDataModuleDo()
    {
        this.isPresent = true;
        this.dataModuleId = 0;
        this.dataModuleName = "";
        this.data = 0;

    }

    public  ShopDataModuleDo(boolean isPresent)
    {
        this.isPresent = isPresent;
        this.dataModuleId = 0;
        this.dataModuleName = "";
        this.data = 0;

    }

    public  ShopDataModuleDo(boolean isPresent, int initDepth)
    {
        int depth = initDepth + 1;
        this.isPresent = isPresent;
        this.dataModuleId = 0;
        this.dataModuleName = "";
        this.data = 0;

    }

/**
 *
 * 将 ShopDataModuleDo[] 转化为 DPObject[]
 * @param list
 * @return DPObject[]
 * 如果 list 为 null 或为空时 返回 null
 *
 */
public static DPObject[] toDPObjectArray(ShopDataModuleDo[] list) {
    if (list == null || list.length <= 0) {
        return null;
    }
    DPObject[] array = new DPObject[list.length];
    for (int i = 0, size = list.length; i < size; i++) {
        // Null elements stay null at the same index, so for [a, null] the result is
        // [a.toDPObject(), null] and the lengths always match.
        if (list[i] == null) {
            array[i] = null;
        } else {
            array[i] = list[i].toDPObject();
        }
    }
    return array;
}


}
