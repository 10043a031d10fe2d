/*
 * Holds two strings, serviceType and price, and two ints, artisanId and skuId. They are filled by
 * decode from an archive stream or by the private constructor from a Parcel. decode picks each
 * field by member hash, listed in ascending hash order. The Parcel side uses declaration order,
 * and writeToParcel and the constructor must share that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisSku implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisSku> DECODER = new DecodingFactory<IrisSku>() {

        @Override
        public IrisSku[] createArray(int size)
        {
            return new IrisSku[size];
        }

        @Override
        public IrisSku createInstance(int type)
        {
            // Only type code 21958 creates an instance; other codes give null.
            return (type == 21958) ? new IrisSku() : null;
        }

    };

    public String serviceType;
    public String price;
    public int artisanId;
    public int skuId;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Reads until a non-positive hash; unset ints stay 0 and unset strings stay null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 1596:
                skuId = decoding.readInt();
                break;
            case 46077:
                artisanId = decoding.readInt();
                break;
            case 50613:
                // price is read as a string, so no numeric parsing happens here.
                price = decoding.readString();
                break;
            case 65302:
                serviceType = decoding.readString();
                break;
            default:
                // Skipping unknown members keeps later reads aligned.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(serviceType);
        out.writeString(price);
        out.writeInt(artisanId);
        out.writeInt(skuId);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisSku> CREATOR = new Creator<IrisSku>() {

        @Override
        public IrisSku createFromParcel(Parcel in)
        {
            return new IrisSku(in);
        }

        @Override
        public IrisSku[] newArray(int size)
        {
            return new IrisSku[size];
        }

    };

    /**
     * Fields come back in write order: serviceType, price, artisanId, skuId.
     */
    private IrisSku(Parcel in)
    {
        serviceType = in.readString();
        price = in.readString();
        artisanId = in.readInt();
        skuId = in.readInt();
    }

    public IrisSku() { }
}
