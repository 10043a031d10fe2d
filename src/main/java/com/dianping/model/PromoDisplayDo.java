/*
 * Describes a single promotion: its id, type title, detail title and push description, plus
 * effective start and end times kept as strings. It is decoded by key from the archive stream
 * through decode, including as the elements of PromoListDo's list. It is copied through a Parcel
 * by writeToParcel and the private constructor, which share one field order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 单个活动模型
 */
public class PromoDisplayDo implements Parcelable, Decoding {
    public static final DecodingFactory<PromoDisplayDo> DECODER = new DecodingFactory<PromoDisplayDo>() {
        public PromoDisplayDo[] createArray(int size) {
            return new PromoDisplayDo[size];
        }

        public PromoDisplayDo createInstance(int token) {
            // Token 9636 is the only one accepted; any other token returns null.
            if (token == 9636) {
                return new PromoDisplayDo();
            }
            return null;
        }
    };
    public static final Creator<PromoDisplayDo> CREATOR = new Creator<PromoDisplayDo>() {
        public PromoDisplayDo createFromParcel(Parcel parcel) {
            return new PromoDisplayDo(parcel);
        }

        public PromoDisplayDo[] newArray(int size) {
            return new PromoDisplayDo[size];
        }
    };
    public String promoTypeTitle;
    public String effectiveEndTime;
    public String promoPushDesc;
    public String effectiveStartTime;
    public String promoDetailTitle;
    public int promoId;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            // The loop runs until a non-positive key arrives. Keys may come in any order, and a
            // repeated key overwrites the earlier value.
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 10516:
                    this.effectiveStartTime = unarchiver.readString();
                    break;
                case 12960:
                    // promoId is the only numeric member; the rest are read as strings, the times
                    // included, with no parsing here.
                    this.promoId = unarchiver.readInt();
                    break;
                case 56588:
                    this.promoPushDesc = unarchiver.readString();
                    break;
                case 58565:
                    this.promoDetailTitle = unarchiver.readString();
                    break;
                case 61135:
                    this.effectiveEndTime = unarchiver.readString();
                    break;
                case 62370:
                    this.promoTypeTitle = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Write order: promoPushDesc, effectiveEndTime, effectiveStartTime, promoId,
        // promoDetailTitle, promoTypeTitle. The constructor must read the same sequence, and if
        // the two time strings were swapped, nothing would flag it.
        parcel.writeString(this.promoPushDesc);
        parcel.writeString(this.effectiveEndTime);
        parcel.writeString(this.effectiveStartTime);
        parcel.writeInt(this.promoId);
        parcel.writeString(this.promoDetailTitle);
        parcel.writeString(this.promoTypeTitle);
    }

    public int describeContents() {
        return 0;
    }

    private PromoDisplayDo(Parcel parcel) {
        this.promoPushDesc = parcel.readString();
        this.effectiveEndTime = parcel.readString();
        this.effectiveStartTime = parcel.readString();
        this.promoId = parcel.readInt();
        this.promoDetailTitle = parcel.readString();
        this.promoTypeTitle = parcel.readString();
    }

    public PromoDisplayDo() {
    }
}
