/*
 * Describes one gift for display: id and type as ints, plus title, type name, discount amount, use
 * limit and effective time as strings. decode fills these from an archive stream by 16-bit member
 * hash and skips unknown members, and GiftListDo builds arrays of it through DECODER and CREATOR.
 * For Parcel transfer the five strings are written first and the two ints last, and the private
 * constructor reads them back in that exact order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GiftDisplayDo implements Parcelable, Decoding {

    public static final DecodingFactory<GiftDisplayDo> DECODER = new DecodingFactory<GiftDisplayDo>() {
        public GiftDisplayDo[] createArray(int i) {
            return new GiftDisplayDo[i];
        }

        public GiftDisplayDo createInstance(int i) {
            // Creates an instance only for type id 60851; null otherwise.
            if (i == 60851) {
                return new GiftDisplayDo();
            }
            return null;
        }
    };
    public static final Creator<GiftDisplayDo> CREATOR = new Creator<GiftDisplayDo>() {
        public GiftDisplayDo createFromParcel(Parcel parcel) {
            return new GiftDisplayDo(parcel);
        }

        public GiftDisplayDo[] newArray(int i) {
            return new GiftDisplayDo[i];
        }
    };
    public String discountAmount;
    public String effectiveTime;
    public String useLimit;
    public String giftTitle;
    public String giftTypeName;
    public int giftType;
    public int giftId;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            // A zero or negative hash ends the member list; int fields not present stay 0 and
            // string fields stay null.
            if (readMemberHash16 <= 0) {
                return;
            }
            switch (readMemberHash16) {
                case 3269:
                    this.effectiveTime = unarchiver.readString();
                    break;
                case 21038:
                    this.discountAmount = unarchiver.readString();
                    break;
                case 36560:
                    this.giftType = unarchiver.readInt();
                    break;
                case 42878:
                    this.useLimit = unarchiver.readString();
                    break;
                case 44436:
                    this.giftId = unarchiver.readInt();
                    break;
                case 48701:
                    this.giftTitle = unarchiver.readString();
                    break;
                case 53642:
                    this.giftTypeName = unarchiver.readString();
                    break;
                // Unlisted members are consumed whole by skipAnyObject so the next
                // readMemberHash16 starts at a member boundary.
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.discountAmount);
        parcel.writeString(this.effectiveTime);
        parcel.writeString(this.useLimit);
        parcel.writeString(this.giftTitle);
        parcel.writeString(this.giftTypeName);
        // The ints follow the strings; the Parcel constructor depends on this order, since a
        // Parcel holds no field names.
        parcel.writeInt(this.giftType);
        parcel.writeInt(this.giftId);
    }

    public int describeContents() {
        return 0;
    }

    public GiftDisplayDo() {
    }

    private GiftDisplayDo(Parcel parcel) {
        this.discountAmount = parcel.readString();
        this.effectiveTime = parcel.readString();
        this.useLimit = parcel.readString();
        this.giftTitle = parcel.readString();
        this.giftTypeName = parcel.readString();
        this.giftType = parcel.readInt();
        this.giftId = parcel.readInt();
    }
}
