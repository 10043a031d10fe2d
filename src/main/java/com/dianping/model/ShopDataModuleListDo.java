/*
 * Models a list of ShopDataModuleDo items along with the inherited isPresent flag. The object is
 * decoded from an Unarchiver, parceled with tagged int keys ending in -1, and copied into a
 * DPObject. Each encoding hands the items to the matching ShopDataModuleDo helper: its DECODER for
 * decode, its CREATOR for the Parcel, and its toDPObjectArray for toDPObject. Constructors start
 * the list as a zero-length array rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopDataModuleListDo extends BasicModel {

    public static final DecodingFactory<ShopDataModuleListDo> DECODER = new DecodingFactory<ShopDataModuleListDo>() {
        @Override
        public ShopDataModuleListDo[] createArray(int size) {
            return (new ShopDataModuleListDo[size]);
        }

        @Override
        public ShopDataModuleListDo createInstance(int protocol) {
            // Protocol 62223 gives a present instance. Any other protocol gives one with isPresent
            // false instead of null.
            switch (protocol) {
                case 62223:
                    return new ShopDataModuleListDo();
                default:
                    return new ShopDataModuleListDo(false);
            }
        }
    };

/**
* 返回的数据模块列表
*
*/

              @SerializedName("shopDataModuleList")
              public ShopDataModuleDo[] shopDataModuleList;


public static final Parcelable.Creator<ShopDataModuleListDo> CREATOR = new Parcelable.Creator<ShopDataModuleListDo>()
{
    @Override
    public ShopDataModuleListDo createFromParcel(Parcel in) {
        // Fields whose tag never appears keep the default constructor's values: an empty array and
        // isPresent true.
        ShopDataModuleListDo object = new ShopDataModuleListDo();
        while(true) {
            int key = in.readInt();
            if (key == -1) {
                return object;
            }
            switch(key) {

            case 2633:
                object.isPresent = in.readInt() == 1;
                break;

            case 22040:
                // createTypedArray needs ShopDataModuleDo.CREATOR because writeTypedArray stores
                // each element through that class's own tagged writeToParcel.
                object.shopDataModuleList = in.createTypedArray(ShopDataModuleDo.CREATOR);
                break;

            }

        }
    }

    @Override
    public  ShopDataModuleListDo[] newArray(int size)
    {
        return new ShopDataModuleListDo[size];
    }
};



    @Override
    public void decode(Unarchiver decoder)
                throws ArchiveException
    {
        // A key of zero or below ends the loop. readArray builds each element through
        // ShopDataModuleDo.DECODER, and unknown keys are skipped.
        while(true) {
            int key = decoder.readMemberHash16();
            if(key <= 0) {
                return;
            }
            switch(key) {

            case 2633:
                this.isPresent = decoder.readBoolean();
                break;

            case 22040:
                this.shopDataModuleList = decoder.readArray(ShopDataModuleDo.DECODER);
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

            out.writeInt(22040);
            // Writes the array through each element's writeToParcel. The -1 after it then closes
            // this object's own tag sequence.
            out.writeTypedArray(this.shopDataModuleList, flags);
            out.writeInt(-1);
    }

    public  DPObject toDPObject()
    {
        com.dianping.archive.DPObject.Editor builder =
        new com.dianping.archive.DPObject("ShopDataModuleListDo")
                .edit();
        builder.putBoolean("IsPresent", this.isPresent);
        // An empty list becomes null here. With the default zero-length array, toDPObjectArray
        // returns null, so the ShopDataModuleList member is stored as null rather than as an empty
        // array.
        builder.putArray("ShopDataModuleList", ShopDataModuleDo.toDPObjectArray(this.shopDataModuleList));
        return builder.generate();

    }
    public  ShopDataModuleListDo()
    {
        this.isPresent = true;
        this.shopDataModuleList = new ShopDataModuleDo[0];

    }

    public  ShopDataModuleListDo(boolean isPresent)
    {
        this.isPresent = isPresent;
        this.shopDataModuleList = new ShopDataModuleDo[0];

    }

    public  ShopDataModuleListDo(boolean isPresent, int initDepth)
    {
        int depth = initDepth + 1;
        this.isPresent = isPresent;
        this.shopDataModuleList = new ShopDataModuleDo[0];

    }

/**
 *
 * 将 ShopDataModuleListDo[] 转化为 DPObject[]
 * @param list
 * @return DPObject[]
 * 如果 list 为 null 或为空时 返回 null
 *
 */
public static DPObject[] toDPObjectArray(ShopDataModuleListDo[] list) {
    if (list == null || list.length <= 0) {
        return null;
    }
    DPObject[] array = new DPObject[list.length];
    for (int i = 0, size = list.length; i < size; i++) {
        // Null entries map to null at the same index.
        if (list[i] == null) {
            array[i] = null;
        } else {
            array[i] = list[i].toDPObject();
        }
    }
    return array;
}


}
