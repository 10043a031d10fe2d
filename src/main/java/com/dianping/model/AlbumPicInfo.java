/*
 * Holds one album picture: id, order number, title, link, a status flag and a message. decode
 * fills the fields from keyed stream members in any order, and the Parcel pair copies them in a
 * fixed order. AlbumPicInfoList nests arrays of it through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class AlbumPicInfo implements Parcelable, Decoding {
    public static final DecodingFactory<AlbumPicInfo> DECODER = new DecodingFactory<AlbumPicInfo>() {
        public AlbumPicInfo[] createArray(int length) {
            return new AlbumPicInfo[length];
        }

        public AlbumPicInfo createInstance(int hash16) {
            if (hash16 == 24454) {
                return new AlbumPicInfo();
            }
            return null;
        }
    };
    public static final Parcelable.Creator<AlbumPicInfo> CREATOR = new Parcelable.Creator<AlbumPicInfo>() {
        public AlbumPicInfo createFromParcel(Parcel parcel) {
            return new AlbumPicInfo(parcel);
        }

        public AlbumPicInfo[] newArray(int size) {
            return new AlbumPicInfo[size];
        }
    };
    public String message;
    public int orderNo;
    public int picId;
    public boolean status;
    public String title;
    public String url;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            // Members end at a key of zero or less. Keys that never arrive leave their fields
            // null, 0 or false.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 3012:
                    this.message = unarchiver.readString();
                    break;
                case 10272:
                    this.status = unarchiver.readBoolean();
                    break;
                case 14057:
                    // Key 14057 also fills title in ActivityItem.
                    this.title = unarchiver.readString();
                    break;
                case 19790:
                    this.url = unarchiver.readString();
                    break;
                case 38077:
                    this.picId = unarchiver.readInt();
                    break;
                case 38602:
                    this.orderNo = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.message);
        // status is carried as an int, written as 1 for true and 0 for false.
        out.writeInt(this.status ? 1 : 0);
        out.writeInt(this.orderNo);
        out.writeInt(this.picId);
        out.writeString(this.title);
        out.writeString(this.url);
    }

    public int describeContents() {
        return 0;
    }

    public AlbumPicInfo() {
    }

    /**
     * Reads mirror writeToParcel: string, flag int, two ints, two strings. The flag is true only
     * when the int read is exactly 1.
     */
    private AlbumPicInfo(Parcel in) {
        this.message = in.readString();
        this.status = in.readInt() == 1;
        this.orderNo = in.readInt();
        this.picId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
    }
}
