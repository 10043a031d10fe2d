/*
 * Wraps a list of promotions as an array of PromoDisplayDo. Archive decoding fills the array
 * through PromoDisplayDo.DECODER. The Parcel form writes the array as typed entries, which CREATOR
 * rebuilds with PromoDisplayDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 活动列表模型
 */
public class PromoListDo implements Parcelable, Decoding {
    public static final DecodingFactory<PromoListDo> DECODER = new DecodingFactory<PromoListDo>() {
        public PromoListDo[] createArray(int size) {
            return new PromoListDo[size];
        }

        public PromoListDo createInstance(int token) {
            // Only token 21410 yields an instance; other tokens return null.
            if (token == 21410) {
                return new PromoListDo();
            }
            return null;
        }
    };
    public static final Creator<PromoListDo> CREATOR = new Creator<PromoListDo>() {
        public PromoListDo createFromParcel(Parcel parcel) {
            return new PromoListDo(parcel);
        }

        public PromoListDo[] newArray(int size) {
            return new PromoListDo[size];
        }
    };
    public PromoDisplayDo[] list;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberToken = unarchiver.readMemberHash16();
            if (memberToken <= 0) {
                return;
            }
            switch (memberToken) {
                case 9370:
                    // Each element is produced by PromoDisplayDo's factory and decode, so changes
                    // to that class's keys change what this list holds.
                    this.list = unarchiver.readArray(PromoDisplayDo.DECODER);
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The array is the only content. A null list is written as length -1 and read back as null
        // by createTypedArray.
        parcel.writeTypedArray(this.list, flags);
    }

    public int describeContents() {
        return 0;
    }

    private PromoListDo(Parcel parcel) {
        this.list = parcel.createTypedArray(PromoDisplayDo.CREATOR);
    }

    public PromoListDo() {
    }
}
