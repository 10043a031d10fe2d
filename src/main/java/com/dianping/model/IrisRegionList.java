/*
 * Holds an array of IrisPair with the same layout as IrisPairList but under its own type code.
 * decode sends member hash 9370 to readArray with IrisPair.DECODER, so each element is decoded by
 * IrisPair.decode. The Parcel side writes the array with writeTypedArray and rebuilds it through
 * IrisPair.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisRegionList implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisRegionList> DECODER = new DecodingFactory<IrisRegionList>() {

        @Override
        public IrisRegionList[] createArray(int size)
        {
            return new IrisRegionList[size];
        }

        @Override
        public IrisRegionList createInstance(int type)
        {
            // Any type code other than 47903 returns null, so this factory builds only
            // IrisRegionList.
            return (type == 47903) ? new IrisRegionList() : null;
        }

    };

    public IrisPair[] list;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Stops at a non-positive hash; without hash 9370 the list stays null.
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
        // A null list is written as length -1 and read back as null by createTypedArray.
        out.writeTypedArray(list, flags);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisRegionList> CREATOR = new Creator<IrisRegionList>() {

        @Override
        public IrisRegionList createFromParcel(Parcel in)
        {
            return new IrisRegionList(in);
        }

        @Override
        public IrisRegionList[] newArray(int size)
        {
            return new IrisRegionList[size];
        }

    };

    private IrisRegionList(Parcel in)
    {
        list = in.createTypedArray(IrisPair.CREATOR);
    }

    public IrisRegionList() { }
}
