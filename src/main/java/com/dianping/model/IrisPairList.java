/*
 * Holds an array of IrisPair. decode reads the member with hash 9370 through readArray and
 * IrisPair.DECODER, so each element runs IrisPair.decode. The Parcel path writes the array with
 * writeTypedArray and rebuilds it with createTypedArray and IrisPair.CREATOR. IrisOccupation nests
 * this class and decodes it there via readObject.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisPairList implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisPairList> DECODER = new DecodingFactory<IrisPairList>() {

        @Override
        public IrisPairList[] createArray(int size)
        {
            return new IrisPairList[size];
        }

        @Override
        public IrisPairList createInstance(int type)
        {
            // Returns null unless the type code is 29797.
            return (type == 29797) ? new IrisPairList() : null;
        }

    };

    public IrisPair[] list;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Reads until a non-positive hash; list stays null if hash 9370 is absent.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 9370:
                list = decoding.readArray(IrisPair.DECODER);
                break;
            default:
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeTypedArray(list, flags);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisPairList> CREATOR = new Creator<IrisPairList>() {

        @Override
        public IrisPairList createFromParcel(Parcel in)
        {
            return new IrisPairList(in);
        }

        @Override
        public IrisPairList[] newArray(int size)
        {
            return new IrisPairList[size];
        }

    };

    private IrisPairList(Parcel in)
    {
        // A -1 length, written for a null array, comes back as null here.
        list = in.createTypedArray(IrisPair.CREATOR);
    }

    public IrisPairList() { }
}
