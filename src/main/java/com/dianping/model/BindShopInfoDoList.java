/*
 * Wraps an array of BindShopInfoDo and rebuilds it from an Unarchiver stream or a Parcel. Work on
 * the elements goes to BindShopInfoDo: decode passes its DECODER to readArray, and the Parcel
 * constructor passes its CREATOR to createTypedArray.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BindShopInfoDoList implements Parcelable, Decoding {
    public static final DecodingFactory<BindShopInfoDoList> DECODER = new DecodingFactory<BindShopInfoDoList>() {

        @Override
        public BindShopInfoDoList[] createArray(int size) {
            return new BindShopInfoDoList[size];
        }

        @Override
        public BindShopInfoDoList createInstance(int type) {
            // Only type 4987 yields an instance; other codes return null.
            return type == 4987 ? new BindShopInfoDoList() : null;
        }
    };

    public static final Parcelable.Creator<BindShopInfoDoList> CREATOR = new Parcelable.Creator<BindShopInfoDoList>()
            {
        public BindShopInfoDoList createFromParcel(Parcel in)
        {
            return new BindShopInfoDoList(in);
        }

        public BindShopInfoDoList[] newArray(int size)
        {
            return new BindShopInfoDoList[size];
        }

    };

    /**
     * 门店数据
     */
    public BindShopInfoDo[] list;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until zero or a negative value. Only the list key is used, and it
        // reads a whole array; other members are skipped. A stream without that key leaves list
        // null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 9370:
                    this.list = decoder.readArray(BindShopInfoDo.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The typed-array form carries its own length, so a null list is written as a marker and
        // read back as null.
        out.writeTypedArray(list, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BindShopInfoDoList() {
    }

    private BindShopInfoDoList(Parcel in) {
        list = in.createTypedArray(BindShopInfoDo.CREATOR);
    }
}
