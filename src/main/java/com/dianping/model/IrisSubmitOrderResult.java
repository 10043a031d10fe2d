/*
 * Holds a match id, an order id, a status code and a nested IrisSimpleMsg. They are read from an
 * archive stream by decode or from a Parcel by the private constructor. decode uses readObject
 * with IrisSimpleMsg.DECODER for the result member, so the nested message's own decode fills its
 * code and msg. The order id shares hash 38828 with orderId in IrisPayOrderResult. writeToParcel
 * writes the three ints and then the nested message, and the constructor reads them back in that
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisSubmitOrderResult implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisSubmitOrderResult> DECODER = new DecodingFactory<IrisSubmitOrderResult>() {

        @Override
        public IrisSubmitOrderResult[] createArray(int size)
        {
            return new IrisSubmitOrderResult[size];
        }

        @Override
        public IrisSubmitOrderResult createInstance(int type)
        {
            // Any type code but 7540 yields null.
            return (type == 7540) ? new IrisSubmitOrderResult() : null;
        }

    };

    public int matchId;
    public int orderId;
    public int statusCode;
    public IrisSimpleMsg result;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Reads until a non-positive hash; absent ints stay 0 and an absent result stays null.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 141:
                statusCode = decoding.readInt();
                break;
            case 9615:
                result = decoding.readObject(IrisSimpleMsg.DECODER);
                break;
            case 35063:
                matchId = decoding.readInt();
                break;
            case 38828:
                orderId = decoding.readInt();
                break;
            default:
                decoding.skipAnyObject();
                break;

            }
        }
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(matchId);
        out.writeInt(orderId);
        out.writeInt(statusCode);
        // writeParcelable stores the nested message's class name before its fields, and writes a
        // null marker when result is null. readParcelable can then rebuild the message or return
        // null.
        out.writeParcelable(result, flags);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisSubmitOrderResult> CREATOR = new Creator<IrisSubmitOrderResult>() {

        @Override
        public IrisSubmitOrderResult createFromParcel(Parcel in)
        {
            return new IrisSubmitOrderResult(in);
        }

        @Override
        public IrisSubmitOrderResult[] newArray(int size)
        {
            return new IrisSubmitOrderResult[size];
        }

    };

    private IrisSubmitOrderResult(Parcel in)
    {
        matchId = in.readInt();
        orderId = in.readInt();
        statusCode = in.readInt();
        result = in.readParcelable(new SingleClassLoader(IrisSimpleMsg.class));
    }

    public IrisSubmitOrderResult() { }
}
