/*
 * Reads a coupon detail record from a keyed Unarchiver stream and moves it through Android
 * Parcels. The record has three int ids, a status, an int array of shopIds, an array of CouponData
 * rows, shopSize and fifteen strings. DECODER creates a blank instance only for its one type code,
 * and decode sets one field per recognised key in any order. writeToParcel and the private
 * constructor copy all twenty fields in one fixed positional order. Nested CouponData entries go
 * through CouponData.DECODER when decoding and CouponData.CREATOR when parcelling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CouponDetailData implements Parcelable, Decoding {

    public static final DecodingFactory<CouponDetailData> DECODER = new DecodingFactory<CouponDetailData>() {

        @Override
        public CouponDetailData[] createArray(int size) {
            return new CouponDetailData[size];
        }

        @Override
        public CouponDetailData createInstance(int type) {
            // Every other type code gets null instead of an instance.
            if (type == 28880) {
                return new CouponDetailData();
            } else {
                return null;
            }
        }
    };
    public static final Parcelable.Creator<CouponDetailData> CREATOR = new Parcelable.Creator<CouponDetailData>() {

        @Override
        public CouponDetailData createFromParcel(Parcel source) {
            return new CouponDetailData(source);
        }

        @Override
        public CouponDetailData[] newArray(int size) {
            return new CouponDetailData[size];
        }
    };
    public int[] shopIds;
    public int status;
    public int couponId;
    public int promoId;
    public CouponData[] tableData;
    public String avgUseRate;
    public String day;
    public String useRate;
    public String verifyCount;
    public String receiveCount;
    public String reduceStock;
    public String invalidTime;
    public String effectTime;
    public String exceptTime;
    public String useLimit;
    public int shopSize;
    public String reduceEndTime;
    public String reduceStartTime;
    public String retailPrice;
    public String reduceAmt;

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Stops at the first key of zero or less. On a fresh instance, each field whose key is
            // absent stays null or 0, and when a key repeats the later value wins.
            int type = unarchiver.readMemberHash16();
            if (type <= 0) {
                break;
            }
            switch (type) {
                case 2941:
                    day = unarchiver.readString();
                    break;
                case 3658:
                    verifyCount = unarchiver.readString();
                    break;
                case 10272:
                    status = unarchiver.readInt();
                    break;
                case 10396:
                    // Each element is built by CouponData.DECODER, so the rows follow that class's
                    // own key handling.
                    tableData = unarchiver.readArray(CouponData.DECODER);
                    break;
                case 12960:
                    promoId = unarchiver.readInt();
                    break;
                case 14790:
                    couponId = unarchiver.readInt();
                    break;
                case 16972:
                    receiveCount = unarchiver.readString();
                    break;
                case 22658:
                    useRate = unarchiver.readString();
                    break;
                case 23508:
                    exceptTime = unarchiver.readString();
                    break;
                case 30683:
                    avgUseRate = unarchiver.readString();
                    break;
                case 39576:
                    reduceAmt = unarchiver.readString();
                    break;
                case 40307:
                    reduceStartTime = unarchiver.readString();
                    break;
                case 42878:
                    useLimit = unarchiver.readString();
                    break;
                case 42973:
                    invalidTime = unarchiver.readString();
                    break;
                case 44291:
                    retailPrice = unarchiver.readString();
                    break;
                case 45487:
                    // The shop ids come in as a primitive int array; writeIntArray puts them into
                    // the Parcel and createIntArray rebuilds them.
                    shopIds = unarchiver.readIntArray();
                    break;
                case 46138:
                    reduceStock = unarchiver.readString();
                    break;
                case 51058:
                    // shopSize has its own key and is not computed from shopIds, so the two values
                    // are set independently of each other.
                    shopSize = unarchiver.readInt();
                    break;
                case 61004:
                    reduceEndTime = unarchiver.readString();
                    break;
                case 61705:
                    effectTime = unarchiver.readString();
                    break;
                default:
                    // Unrecognised keys are passed to skipAnyObject and assign nothing.
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order below is the Parcel layout: shopIds, three ints, tableData, ten strings,
        // shopSize, then four strings. The constructor must read the same sequence. Moving one
        // write without its matching read shifts every later field, for instance so that a string
        // slot is read as an int.
        out.writeIntArray(shopIds);
        out.writeInt(status);
        out.writeInt(couponId);
        out.writeInt(promoId);
        out.writeTypedArray(tableData, flags);
        out.writeString(avgUseRate);
        out.writeString(day);
        out.writeString(useRate);
        out.writeString(verifyCount);
        out.writeString(receiveCount);
        out.writeString(reduceStock);
        out.writeString(invalidTime);
        out.writeString(effectTime);
        out.writeString(exceptTime);
        out.writeString(useLimit);
        out.writeInt(shopSize);
        out.writeString(reduceEndTime);
        out.writeString(reduceStartTime);
        out.writeString(retailPrice);
        out.writeString(reduceAmt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponDetailData() {
    }

    /**
     * Mirrors writeToParcel step for step. A null shopIds or tableData written there comes back
     * null from createIntArray or createTypedArray.
     */
    private CouponDetailData(Parcel in) {
        shopIds = in.createIntArray();
        status = in.readInt();
        couponId = in.readInt();
        promoId = in.readInt();
        tableData = in.createTypedArray(CouponData.CREATOR);
        avgUseRate = in.readString();
        day = in.readString();
        useRate = in.readString();
        verifyCount = in.readString();
        receiveCount = in.readString();
        reduceStock = in.readString();
        invalidTime = in.readString();
        effectTime = in.readString();
        exceptTime = in.readString();
        useLimit = in.readString();
        shopSize = in.readInt();
        reduceEndTime = in.readString();
        reduceStartTime = in.readString();
        retailPrice = in.readString();
        reduceAmt = in.readString();
    }
}
