/*
 * Represents a page of PMNotification entries with paging data: where the page starts, where the
 * next one starts, the record count, an end flag and a user id. decode reads it from an Unarchiver
 * by hash16 member tags and builds the nested array through PMNotification.DECODER. The Parcel
 * path is positional, so the private constructor must read fields in the order writeToParcel
 * writes them, with the array last.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PMNotificationList implements Parcelable, Decoding {
    public static final DecodingFactory<PMNotificationList> DECODER = new DecodingFactory<PMNotificationList>() {
        public PMNotificationList[] createArray(int size) {
            return new PMNotificationList[size];
        }

        public PMNotificationList createInstance(int hash16) {
            // Returns null for any other type tag.
            return hash16 == 10810 ? new PMNotificationList() : null;
        }
    };
    public static final Creator<PMNotificationList> CREATOR;
    public int startIndex;
    public PMNotification[] list;
    public boolean isEnd;
    public int nextStartIndex;
    public int recordCount;
    public int userId;

    static {
        CREATOR = new Creator<PMNotificationList>() {
            public PMNotificationList createFromParcel(Parcel source) {
                return new PMNotificationList(source);
            }

            public PMNotificationList[] newArray(int size) {
                return new PMNotificationList[size];
            }
        };
    }

    public PMNotificationList() {
        super();
    }

    private PMNotificationList(Parcel source) {
        super();
        this.userId = source.readInt();
        this.recordCount = source.readInt();
        this.nextStartIndex = source.readInt();
        // isEnd is true only when the stored int is 1.
        this.isEnd = source.readInt() == 1;
        this.startIndex = source.readInt();
        // The array is read last through PMNotification.CREATOR, matching writeTypedArray at the
        // end of writeToParcel. A null list written there comes back as null.
        this.list = source.createTypedArray(PMNotification.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int id = unarchiver.readMemberHash16();
            if (id <= 0) {
                // Stops at a tag of zero or below; unlisted tags are skipped so the next read
                // starts at a tag.
                break;
            }

            switch (id) {
                case 3851: {
                    this.isEnd = unarchiver.readBoolean();
                    continue;
                }
                case 6013: {
                    this.recordCount = unarchiver.readInt();
                    continue;
                }
                case 9370: {
                    // The nested array is decoded element by element with PMNotification's own
                    // decoder.
                    this.list = unarchiver.readArray(PMNotification.DECODER);
                    continue;
                }
                case 22275: {
                    this.nextStartIndex = unarchiver.readInt();
                    continue;
                }
                case 36342: {
                    this.userId = unarchiver.readInt();
                    continue;
                }
                case 43620: {
                    this.startIndex = unarchiver.readInt();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.userId);
        out.writeInt(this.recordCount);
        out.writeInt(this.nextStartIndex);
        out.writeInt(this.isEnd ? 1 : 0);
        out.writeInt(this.startIndex);
        out.writeTypedArray(this.list, flags);
    }
}
