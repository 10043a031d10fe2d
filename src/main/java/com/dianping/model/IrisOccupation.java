/*
 * Holds a pair list, a memo string and an integer category id. They are filled either from an
 * archive stream by decode or from an Android Parcel by the private constructor. decode matches
 * each 16-bit member hash to a field and skips any hash it does not know. writeToParcel and the
 * Parcel constructor must handle the three fields in the same order, because a Parcel carries only
 * values and no field names.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisOccupation implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisOccupation> DECODER = new DecodingFactory<IrisOccupation>() {

        @Override
        public IrisOccupation[] createArray(int size)
        {
            return new IrisOccupation[size];
        }

        @Override
        public IrisOccupation createInstance(int type)
        {
            // Any type code other than 18836 yields null, so this factory builds only this class.
            return (type == 18836) ? new IrisOccupation() : null;
        }

    };

    public IrisPairList irisPairList;
    public String memo;
    public int categoryId;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Reads members until the hash is zero or negative. A field whose hash never appears keeps
        // its default of null or 0.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 29797:
                irisPairList = decoding.readObject(IrisPairList.DECODER);
                break;
            case 35198:
                memo = decoding.readString();
                break;
            case 40640:
                categoryId = decoding.readInt();
                break;
            default:
                // Skipping unknown members keeps the stream aligned for the next hash.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // writeParcelable records the nested list's class before its content. readParcelable in
        // the constructor resolves that class through the loader passed there.
        out.writeParcelable(irisPairList, flags);
        out.writeString(memo);
        out.writeInt(categoryId);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisOccupation> CREATOR = new Creator<IrisOccupation>() {

        @Override
        public IrisOccupation createFromParcel(Parcel in)
        {
            return new IrisOccupation(in);
        }

        @Override
        public IrisOccupation[] newArray(int size)
        {
            return new IrisOccupation[size];
        }

    };

    private IrisOccupation(Parcel in)
    {
        irisPairList = in.readParcelable(new SingleClassLoader(IrisPairList.class));
        memo = in.readString();
        categoryId = in.readInt();
    }

    public IrisOccupation() { }
}
