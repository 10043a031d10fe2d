/*
 * Wraps an array of GiftDisplayDo for archive decoding and Parcel transfer. decode reads the array
 * when member hash 9370 appears, using GiftDisplayDo.DECODER for elements, and skips every other
 * member. The Parcel path stores the same array as a typed array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GiftListDo implements Parcelable, Decoding {

    public static final DecodingFactory<GiftListDo> DECODER = new DecodingFactory<GiftListDo>() {
        public GiftListDo[] createArray(int i) {
            return new GiftListDo[i];
        }

        public GiftListDo createInstance(int i) {
            // An instance comes back only for type id 58129; any other id gets null.
            if (i == 58129) {
                return new GiftListDo();
            }
            return null;
        }
    };
    public static final Creator<GiftListDo> CREATOR = new Creator<GiftListDo>() {
        public GiftListDo createFromParcel(Parcel parcel) {
            return new GiftListDo(parcel);
        }

        public GiftListDo[] newArray(int i) {
            return new GiftListDo[i];
        }
    };
    public GiftDisplayDo[] list;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            // The list member uses hash 9370, the same hash FinancialAdjustmentRes matches for its
            // list field; anything else is skipped.
            if (readMemberHash16 != 9370) {
                unarchiver.skipAnyObject();
            } else {
                this.list = unarchiver.readArray(GiftDisplayDo.DECODER);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        // A null list round-trips as null, since writeTypedArray writes -1 for it and
        // createTypedArray returns null on -1.
        parcel.writeTypedArray(this.list, i);
    }

    public int describeContents() {
        return 0;
    }

    public GiftListDo() {
    }

    private GiftListDo(Parcel parcel) {
        this.list = parcel.createTypedArray(GiftDisplayDo.CREATOR);
    }
}
