/*
 * Carries a page of album pictures together with two counters, total and current, decoded from a
 * keyed stream or copied through a Parcel. The picture array goes through AlbumPicInfo.DECODER and
 * AlbumPicInfo.CREATOR, so one call moves the whole list. The code does not tie either counter to
 * the array length.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AlbumPicInfoList implements Parcelable, Decoding {
    public static final DecodingFactory<AlbumPicInfoList> DECODER = new DecodingFactory<AlbumPicInfoList>() {
        public AlbumPicInfoList[] createArray(int length) {
            return new AlbumPicInfoList[length];
        }

        public AlbumPicInfoList createInstance(int hash16) {
            if (hash16 == 56513) {
                return new AlbumPicInfoList();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AlbumPicInfoList> CREATOR = new Parcelable.Creator<AlbumPicInfoList>() {
        public AlbumPicInfoList createFromParcel(Parcel parcel) {
            return new AlbumPicInfoList(parcel);
        }

        public AlbumPicInfoList[] newArray(int size) {
            return new AlbumPicInfoList[size];
        }
    };
    public AlbumPicInfo[] albumPics;
    public int current;
    public int total;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            // A key of zero or less ends the object. Counters that never arrive stay 0, and the
            // array stays null.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 17750:
                    // Each element is decoded through AlbumPicInfo.DECODER, and the new array
                    // replaces any earlier value.
                    this.albumPics = unarchiver.readArray(AlbumPicInfo.DECODER);
                    break;
                case 61431:
                    this.total = unarchiver.readInt();
                    break;
                case 62269:
                    this.current = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        // The array goes first, then total, then current, and the private constructor depends on
        // this order.
        out.writeTypedArray(this.albumPics, flags);
        out.writeInt(this.total);
        out.writeInt(this.current);
    }

    public int describeContents() {
        return 0;
    }

    public AlbumPicInfoList() {
    }

    private AlbumPicInfoList(Parcel in) {
        this.albumPics = in.createTypedArray(AlbumPicInfo.CREATOR);
        this.total = in.readInt();
        this.current = in.readInt();
    }
}
