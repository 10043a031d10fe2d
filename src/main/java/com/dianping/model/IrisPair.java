/*
 * Holds a key string and a value string, decoded from an archive stream by matching member hashes
 * or rebuilt from a Parcel. The Parcel constructor reads key then value, the same order
 * writeToParcel writes them. Since both fields are strings, swapping the order on only one side
 * would raise no error but would silently exchange the two values.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisPair implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisPair> DECODER = new DecodingFactory<IrisPair>() {

        @Override
        public IrisPair[] createArray(int size)
        {
            return new IrisPair[size];
        }

        @Override
        public IrisPair createInstance(int type)
        {
            // Any type code other than 35534 gives null.
            return (type == 35534) ? new IrisPair() : null;
        }

    };

    public String key;
    public String value;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Stops at the first hash of zero or below; a missing key or value stays null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 9790:
                key = decoding.readString();
                break;
            case 42424:
                value = decoding.readString();
                break;
            default:
                // Unknown members are skipped so that the next hash is read from the right place.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(key);
        out.writeString(value);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisPair> CREATOR = new Creator<IrisPair>() {

        @Override
        public IrisPair createFromParcel(Parcel in)
        {
            return new IrisPair(in);
        }

        @Override
        public IrisPair[] newArray(int size)
        {
            return new IrisPair[size];
        }

    };

    private IrisPair(Parcel in)
    {
        key = in.readString();
        value = in.readString();
    }

    public IrisPair() { }
}
