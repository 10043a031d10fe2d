/*
 * Holds one advice entry made of five string fields and moves it between two forms: decode fills
 * it from an Unarchiver stream keyed by member numbers, while writeToParcel and the private Parcel
 * constructor carry it across Android Parcels. DECODER builds an empty instance only for protocol
 * 0x119c and returns null for any other protocol, so callers of createInstance must handle null.
 * The parcel form has no keys, so field order is the only contract between the writer and the
 * reader.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ShopAdviseDetail implements Parcelable, Decoding {

    public static final DecodingFactory<ShopAdviseDetail> DECODER = new DecodingFactory<ShopAdviseDetail>() {
        public ShopAdviseDetail[] createArray(int size) {
            return (new ShopAdviseDetail[size]);
        }

        public ShopAdviseDetail createInstance(int protocol) {
            switch (protocol) {
            case 0x119c:
                return new ShopAdviseDetail();
            default:
                return null;
            }
        }
    };
    /**
     * <p>
     * adviseID
     * </p>
     */
    public String adviseID;
    /**
     * <p>
     * 跳转action
     * </p>
     */
    public String adviseAction;
    /**
     * <p>
     * 建议语
     * </p>
     */
    public String adviseDesc;
    /**
     * <p>
     * 建议语类型
     * </p>
     */
    public String adviseType;
    /**
     * <p>
     * actionURL
     * </p>
     */
    public String actionURL;
    public static final Parcelable.Creator<ShopAdviseDetail> CREATOR = new Parcelable.Creator<ShopAdviseDetail>() {

        public ShopAdviseDetail createFromParcel(Parcel in) {
            return new ShopAdviseDetail(in);
        }

        public ShopAdviseDetail[] newArray(int size) {
            return new ShopAdviseDetail[size];
        }
    };

    public void decode(Unarchiver decoder)
            throws ArchiveException {
        // Reads member keys until one is zero or negative. A matched key stores its string and
        // loops again through continue. An unknown key has its value skipped, and the switch break
        // also falls back into the loop, so both paths keep reading.
        do {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
            case 0xebb3:
                adviseAction = decoder.readString();
                continue;
            case 0xe5ec:
                adviseType = decoder.readString();
                continue;
            case 0x347a:
                actionURL = decoder.readString();
                continue;
            case 0xb57:
                adviseID = decoder.readString();
                continue;
            case 0x563e:
                adviseDesc = decoder.readString();
                continue;
            default:
                decoder.skipAnyObject();
                break;
            }
        } while (true);
    }

    /**
     * Writes the five strings by position in the order action, type, URL, ID, description. The
     * Parcel constructor reads them back in this exact order, so reordering either side swaps
     * field values.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(adviseAction);
        parcel.writeString(adviseType);
        parcel.writeString(actionURL);
        parcel.writeString(adviseID);
        parcel.writeString(adviseDesc);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field null, so a field whose key never appears in a decoded stream stays null.
     */
    public ShopAdviseDetail() {
    }

    private ShopAdviseDetail(Parcel parcel) {
        adviseAction = parcel.readString();
        adviseType = parcel.readString();
        actionURL = parcel.readString();
        adviseID = parcel.readString();
        adviseDesc = parcel.readString();
    }

}
