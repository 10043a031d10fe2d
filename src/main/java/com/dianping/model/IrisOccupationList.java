/*
 * Wraps an array of IrisOccupation, read from an archive through decode or from a Parcel through
 * the private constructor. decode hands the member with hash 9370 to readArray with
 * IrisOccupation.DECODER, so each element is filled by IrisOccupation.decode. writeToParcel and
 * the constructor pair writeTypedArray with createTypedArray through IrisOccupation.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisOccupationList implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisOccupationList> DECODER = new DecodingFactory<IrisOccupationList>() {

        @Override
        public IrisOccupationList[] createArray(int size)
        {
            return new IrisOccupationList[size];
        }

        @Override
        public IrisOccupationList createInstance(int type)
        {
            // Returns null for any type code other than 42886.
            return (type == 42886) ? new IrisOccupationList() : null;
        }

    };

    public IrisOccupation[] list;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Loops until a hash of zero or below; if hash 9370 never appears, list stays null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 9370:
                list = decoding.readArray(IrisOccupation.DECODER);
                break;
            default:
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // writeTypedArray writes the length and then each element. A null array becomes a length
        // of -1, which createTypedArray turns back into null.
        out.writeTypedArray(list, flags);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisOccupationList> CREATOR = new Creator<IrisOccupationList>() {

        @Override
        public IrisOccupationList createFromParcel(Parcel in)
        {
            return new IrisOccupationList(in);
        }

        @Override
        public IrisOccupationList[] newArray(int size)
        {
            return new IrisOccupationList[size];
        }

    };

    private IrisOccupationList(Parcel in)
    {
        list = in.createTypedArray(IrisOccupation.CREATOR);
    }

    public IrisOccupationList() { }
}
