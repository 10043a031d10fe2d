/*
 * Carries eleven fields (six strings, four ints and one boolean), filled from an archive stream by
 * decode or from a Parcel by the private constructor. decode dispatches on each member's 16-bit
 * hash, and its switch lists the cases in ascending hash order, which is unrelated to the Parcel
 * order. writeToParcel and the constructor both follow the declaration order, cToken through msg.
 * They must stay in step, because the Parcel holds only values in sequence.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisPayOrderResult implements Parcelable, Decoding
{
    public static final DecodingFactory<IrisPayOrderResult> DECODER = new DecodingFactory<IrisPayOrderResult>() {

        @Override
        public IrisPayOrderResult[] createArray(int size)
        {
            return new IrisPayOrderResult[size];
        }

        @Override
        public IrisPayOrderResult createInstance(int type)
        {
            // Only type code 21495 produces an instance; other codes give null.
            return (type == 21495) ? new IrisPayOrderResult() : null;
        }

    };

    public String cToken;
    public String tradeNo;
    public int orderId;
    public String pageTitle;
    public String orderInfoTitle;
    public int needReservePreviousPages;
    public int productCode;
    public String payToken;
    public boolean needRedirect;
    public int code;
    public String msg;

    @Override
    public void decode(Unarchiver decoding) throws ArchiveException
    {
        // Reads members until the hash is zero or below. Absent members leave strings null, ints 0
        // and needRedirect false.
        while (true) {
            int type = decoding.readMemberHash16();
            if (type <= 0) {
                break;
            }

            switch (type) {

            case 3166:
                cToken = decoding.readString();
                break;
            case 8749:
                code = decoding.readInt();
                break;
            case 12128:
                msg = decoding.readString();
                break;
            case 26916:
                needReservePreviousPages = decoding.readInt();
                break;
            case 29925:
                orderInfoTitle = decoding.readString();
                break;
            case 29973:
                // needRedirect is the only boolean here, so it is read with readBoolean rather
                // than readInt.
                needRedirect = decoding.readBoolean();
                break;
            case 36133:
                productCode = decoding.readInt();
                break;
            case 38828:
                orderId = decoding.readInt();
                break;
            case 39784:
                pageTitle = decoding.readString();
                break;
            case 59836:
                tradeNo = decoding.readString();
                break;
            case 62137:
                payToken = decoding.readString();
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
        out.writeString(cToken);
        out.writeString(tradeNo);
        out.writeInt(orderId);
        out.writeString(pageTitle);
        out.writeString(orderInfoTitle);
        out.writeInt(needReservePreviousPages);
        out.writeInt(productCode);
        out.writeString(payToken);
        // The flag goes out as 1 or 0, and the constructor maps it back by comparing with 1.
        out.writeInt(needRedirect ? 1 : 0);
        out.writeInt(code);
        out.writeString(msg);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<IrisPayOrderResult> CREATOR = new Creator<IrisPayOrderResult>() {

        @Override
        public IrisPayOrderResult createFromParcel(Parcel in)
        {
            return new IrisPayOrderResult(in);
        }

        @Override
        public IrisPayOrderResult[] newArray(int size)
        {
            return new IrisPayOrderResult[size];
        }

    };

    /**
     * Reads in exactly the order writeToParcel writes. Moving one field on only one side would
     * misalign every later read.
     */
    private IrisPayOrderResult(Parcel in)
    {
        cToken = in.readString();
        tradeNo = in.readString();
        orderId = in.readInt();
        pageTitle = in.readString();
        orderInfoTitle = in.readString();
        needReservePreviousPages = in.readInt();
        productCode = in.readInt();
        payToken = in.readString();
        // Any value other than 1 reads as false; a true flag, written as 1, comes back true.
        needRedirect = (in.readInt() == 1);
        code = in.readInt();
        msg = in.readString();
    }

    public IrisPayOrderResult() { }
}
