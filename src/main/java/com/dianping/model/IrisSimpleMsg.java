/*
 * Holds a message string and an integer code, decoded from an archive stream by member hash or
 * rebuilt from a Parcel. The hashes 8749 and 12128 match the ones IrisPayOrderResult uses for its
 * own code and msg fields. writeToParcel writes msg then code, and the Parcel constructor reads
 * them in that order. IrisSubmitOrderResult nests this class under its result field.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisSimpleMsg implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisSimpleMsg> DECODER = new DecodingFactory<IrisSimpleMsg>() {

        @Override
        public IrisSimpleMsg[] createArray(int size)
        {
            return new IrisSimpleMsg[size];
        }

        @Override
        public IrisSimpleMsg createInstance(int type)
        {
            // Returns null for any type code except 12650.
            return (type == 12650) ? new IrisSimpleMsg() : null;
        }

    };

    public String msg;
    public int code;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Ends at a hash of zero or less; an absent code stays 0 and an absent msg stays null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 8749:
                code = decoding.readInt();
                break;
            case 12128:
                msg = decoding.readString();
                break;
            default:
                // Unknown members are skipped whole.
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(msg);
        out.writeInt(code);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisSimpleMsg> CREATOR = new Creator<IrisSimpleMsg>() {

        @Override
        public IrisSimpleMsg createFromParcel(Parcel in)
        {
            return new IrisSimpleMsg(in);
        }

        @Override
        public IrisSimpleMsg[] newArray(int size)
        {
            return new IrisSimpleMsg[size];
        }

    };

    private IrisSimpleMsg(Parcel in)
    {
        msg = in.readString();
        code = in.readInt();
    }

    public IrisSimpleMsg() { }
}
