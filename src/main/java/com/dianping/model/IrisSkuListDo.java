/*
 * Wraps an array of IrisSku. decode reads the member with hash 9370 via readArray and
 * IrisSku.DECODER, so each element goes through IrisSku.decode. writeToParcel and the Parcel
 * constructor pair writeTypedArray with createTypedArray and IrisSku.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisSkuListDo implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisSkuListDo> DECODER = new DecodingFactory<IrisSkuListDo>() {

        @Override
        public IrisSkuListDo[] createArray(int size)
        {
            return new IrisSkuListDo[size];
        }

        @Override
        public IrisSkuListDo createInstance(int type)
        {
            // Returns null unless the type code is 6955.
            return (type == 6955) ? new IrisSkuListDo() : null;
        }

    };

    public IrisSku[] list;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Loops until the hash is zero or below; list stays null if hash 9370 never appears.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 9370:
                list = decoding.readArray(IrisSku.DECODER);
                break;
            default:
                // Other member hashes are skipped without touching list.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // A null list is written as length -1, and createTypedArray in the constructor turns that
        // back into null.
        out.writeTypedArray(list, flags);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisSkuListDo> CREATOR = new Creator<IrisSkuListDo>() {

        @Override
        public IrisSkuListDo createFromParcel(Parcel in)
        {
            return new IrisSkuListDo(in);
        }

        @Override
        public IrisSkuListDo[] newArray(int size)
        {
            return new IrisSkuListDo[size];
        }

    };

    private IrisSkuListDo(Parcel in)
    {
        list = in.createTypedArray(IrisSku.CREATOR);
    }

    public IrisSkuListDo() { }
}
