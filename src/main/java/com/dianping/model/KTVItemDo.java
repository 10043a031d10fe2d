/*
 * Holds seven string fields: a money and a count for each of the big, middle and small rooms, plus
 * beginTime. They are filled from an archive stream by decode or from a Parcel by the private
 * constructor. decode's switch lists member hashes in ascending order, so the switch order differs
 * from the field order. writeToParcel and the constructor both follow declaration order,
 * bigRoomMoney through beginTime, and must keep matching. Every field is a string, so a swap would
 * raise no error but would put values in the wrong fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KTVItemDo implements Parcelable, Decoding
{
    public static final DecodingFactory<KTVItemDo> DECODER = new DecodingFactory<KTVItemDo>() {

        @Override
        public KTVItemDo[] createArray(int size)
        {
            return new KTVItemDo[size];
        }

        @Override
        public KTVItemDo createInstance(int type)
        {
            // Returns null for any type code other than 54016.
            return (type == 54016) ? new KTVItemDo() : null;
        }

    };

    public String bigRoomMoney;
    public String bigRoomCount;
    public String middleRoomMoney;
    public String middleRoomCount;
    public String smallRoomMoney;
    public String smallRoomCount;
    public String beginTime;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Stops at a non-positive hash; any field whose hash is absent stays null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 6650:
                middleRoomCount = decoding.readString();
                break;
            case 6748:
                // Counts and money amounts are read as strings, so no number parsing or range
                // check happens here.
                bigRoomMoney = decoding.readString();
                break;
            case 19096:
                bigRoomCount = decoding.readString();
                break;
            case 50738:
                smallRoomMoney = decoding.readString();
                break;
            case 51617:
                middleRoomMoney = decoding.readString();
                break;
            case 54665:
                beginTime = decoding.readString();
                break;
            case 63346:
                smallRoomCount = decoding.readString();
                break;
            default:
                // Unknown members are skipped so that later hashes are read in place.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(bigRoomMoney);
        out.writeString(bigRoomCount);
        out.writeString(middleRoomMoney);
        out.writeString(middleRoomCount);
        out.writeString(smallRoomMoney);
        out.writeString(smallRoomCount);
        out.writeString(beginTime);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<KTVItemDo> CREATOR = new Creator<KTVItemDo>() {

        @Override
        public KTVItemDo createFromParcel(Parcel in)
        {
            return new KTVItemDo(in);
        }

        @Override
        public KTVItemDo[] newArray(int size)
        {
            return new KTVItemDo[size];
        }

    };

    private KTVItemDo(Parcel in)
    {
        // Read order must equal write order. Swapping two of these lines would raise no error,
        // because all of them are strings.
        bigRoomMoney = in.readString();
        bigRoomCount = in.readString();
        middleRoomMoney = in.readString();
        middleRoomCount = in.readString();
        smallRoomMoney = in.readString();
        smallRoomCount = in.readString();
        beginTime = in.readString();
    }

    public KTVItemDo() { }
}
