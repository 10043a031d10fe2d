/*
 * Holds one shop's ID and name, filled either by decode from an Unarchiver stream or from a Parcel
 * through CREATOR and the private constructor. BindShopInfoDoList reads arrays of it through
 * DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BindShopInfoDo implements Parcelable, Decoding {
    public static final DecodingFactory<BindShopInfoDo> DECODER = new DecodingFactory<BindShopInfoDo>() {

        @Override
        public BindShopInfoDo[] createArray(int size) {
            return new BindShopInfoDo[size];
        }

        @Override
        public BindShopInfoDo createInstance(int type) {
            // Only type 15603 gives an instance; any other code returns null.
            return type == 15603 ? new BindShopInfoDo() : null;
        }
    };

    public static final Parcelable.Creator<BindShopInfoDo> CREATOR = new Parcelable.Creator<BindShopInfoDo>()
            {
        public BindShopInfoDo createFromParcel(Parcel in)
        {
            return new BindShopInfoDo(in);
        }

        public BindShopInfoDo[] newArray(int size)
        {
            return new BindShopInfoDo[size];
        }

    };

    /**
     * 门店ID
     */
    public int shopId;

    /**
     * 门店名
     */
    public String shopName;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops over keyed members until a zero or negative key. A shop name or ID key fills its
        // field, and anything else is skipped with skipAnyObject so the next key is read in step.
        // Absent members stay null or 0.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 11651:
                    this.shopName = decoder.readString();
                    break;
                case 31070:
                    this.shopId = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the name and then the ID, with no tags, so the private constructor must read in
        // this same order.
        out.writeString(shopName);
        out.writeInt(shopId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BindShopInfoDo() {
    }

    private BindShopInfoDo(Parcel in) {
        shopName = in.readString();
        shopId = in.readInt();
    }
}
