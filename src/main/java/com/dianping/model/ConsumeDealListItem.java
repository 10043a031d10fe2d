/*
 * Holds eleven fields for one list entry (five strings, four ints and two booleans), filled from
 * an archive stream by decode or from a Parcel. decode matches members by hash in any order, skips
 * unknown ones, and stops at a hash of zero or below. The Parcel form is purely positional:
 * writeToParcel and the private constructor walk the same field sequence, and booleans are stored
 * as ints. price and onlineTime are kept as strings, and nothing here parses them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeDealListItem implements Parcelable, Decoding {

    public static final DecodingFactory<ConsumeDealListItem> DECODER = new DecodingFactory<ConsumeDealListItem>() {

        public ConsumeDealListItem[] createArray(int size) {
            return new ConsumeDealListItem[size];
        }

        public ConsumeDealListItem createInstance(int type) {
            // Only type 53173 produces an instance; every other type gives null.
            switch (type) {
                case 53173:
                    return new ConsumeDealListItem();
                default:
                    return null;
            }
        }
    };

    public static final Parcelable.Creator<ConsumeDealListItem> CREATOR = new Creator<ConsumeDealListItem>() {

        public ConsumeDealListItem createFromParcel(Parcel source) {
            return new ConsumeDealListItem(source);
        }

        public ConsumeDealListItem[] newArray(int size) {
            return new ConsumeDealListItem[size];
        }
    };

    public int productType;

    public String applyDoc;

    public boolean clickFarming;

    public boolean offLine;

    public String imageUrl;

    public int dealId;

    public int consumedNum;

    public int soldNum;

    public String price;

    public String onlineTime;

    public String dealName;

    @Override
    public void decode(Unarchiver u) throws ArchiveException {
        while (true) {
            int i = u.readMemberHash16();
            if (i <= 0) {
                break;
            }
            switch (i) {
                // Cases are ordered by hash value, not by field order; each one reads the wire
                // type that matches its field, string, boolean or int.
                case 5801:
                    imageUrl = u.readString();
                    break;
                case 7029:
                    dealName = u.readString();
                    break;
                case 7999:
                    offLine = u.readBoolean();
                    break;
                case 17349:
                    clickFarming = u.readBoolean();
                    break;
                case 17701:
                    applyDoc = u.readString();
                    break;
                case 24541:
                    soldNum = u.readInt();
                    break;
                case 25128:
                    productType = u.readInt();
                    break;
                case 43274:
                    onlineTime = u.readString();
                    break;
                case 50613:
                    price = u.readString();
                    break;
                case 56934:
                    consumedNum = u.readInt();
                    break;
                case 65281:
                    dealId = u.readInt();
                    break;
                default:
                    u.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // This sequence must match the private constructor exactly. dealId, consumedNum and
        // soldNum are adjacent ints, so reordering them on one side would quietly swap their
        // values; for example, writing soldNum before consumedNum would make 5 consumed and 9 sold
        // read back as 9 consumed and 5 sold.
        out.writeInt(productType);
        out.writeString(applyDoc);
        // Each boolean is written as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(clickFarming ? 1 : 0);
        out.writeInt(offLine ? 1 : 0);
        out.writeString(imageUrl);
        out.writeInt(dealId);
        out.writeInt(consumedNum);
        out.writeInt(soldNum);
        out.writeString(price);
        out.writeString(onlineTime);
        out.writeString(dealName);
    }

    /**
     * Leaves the strings null, the ints 0 and the booleans false until decode or a caller sets
     * them.
     */
    public ConsumeDealListItem() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them, with an int comparison standing in
     * for each boolean.
     */
    private ConsumeDealListItem(Parcel in) {
        productType = in.readInt();
        applyDoc = in.readString();
        clickFarming = (in.readInt() == 1);
        offLine = (in.readInt() == 1);
        imageUrl = in.readString();
        dealId = in.readInt();
        consumedNum = in.readInt();
        soldNum = in.readInt();
        price = in.readString();
        onlineTime = in.readString();
        dealName = in.readString();
    }
}
