/*
 * Holds an array of KTVItemDo read from the archive stream and carries it across Android Parcels.
 * decode fills itemDoList from its tagged member. writeToParcel and the private Parcel constructor
 * then copy the same array through KTVItemDo's own parcel creator.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class KTVListDo implements Parcelable, Decoding {

    /**
     * Only token 52931 yields a fresh empty instance; any other token yields null, so the caller
     * gets no object.
     */
    public static final DecodingFactory<KTVListDo> DECODER = new DecodingFactory<KTVListDo>() {

        @Override
        public KTVListDo[] createArray(int size) {
            return new KTVListDo[size];
        }

        @Override
        public KTVListDo createInstance(int token) {
            if (token == 52931) {
                return new KTVListDo();
            } else {
                return null;
            }
        }

    };

    public static final Parcelable.Creator<KTVListDo> CREATOR = new Parcelable.Creator<KTVListDo>() {

        @Override
        public KTVListDo createFromParcel(Parcel source) {

            return new KTVListDo(source);
        }

        @Override
        public KTVListDo[] newArray(int size) {

            return new KTVListDo[size];
        }
    };

    public KTVItemDo[] itemDoList;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member hashes until a non-positive one ends the object. Unknown members are
        // skipped whole so the next hash lines up, and if the member never arrives itemDoList
        // stays null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 35015:
                itemDoList = decoder.readArray(KTVItemDo.DECODER);
                break;
            default:
                decoder.skipAnyObject();
                break;
            }

        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Pairs with createTypedArray in the private constructor, which reads back the same typed
        // array; changing one side means changing the other.
        dest.writeTypedArray(itemDoList, flags);
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public KTVListDo() {

    }

    private KTVListDo(Parcel p) {
        itemDoList = p.createTypedArray(KTVItemDo.CREATOR);
    }
}
