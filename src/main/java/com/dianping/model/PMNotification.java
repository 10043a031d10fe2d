/*
 * Holds one notification entry: an id, a user id, a name, an image, a quoted text and a time
 * stored as a long. It loads either from an Unarchiver stream through decode or from a Parcel
 * through CREATOR. decode dispatches on hash16 member tags, so stream order is free. The Parcel
 * form has no tags, so the private constructor must read time, quote, image, name, userId and id
 * in exactly the order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PMNotification implements Parcelable, Decoding {
    public static final DecodingFactory<PMNotification> DECODER = new DecodingFactory<PMNotification>() {
        public PMNotification[] createArray(int size) {
            return new PMNotification[size];
        }

        public PMNotification createInstance(int hash16) {
            // A non-matching type tag yields null rather than an object.
            return hash16 == 44149 ? new PMNotification() : null;
        }
    };
    public static final Creator<PMNotification> CREATOR;
    public int id;
    public int userId;
    public String name;
    public String image;
    public String quote;
    public long time;

    static {
        CREATOR = new Creator<PMNotification>() {
            public PMNotification createFromParcel(Parcel source) {
                return new PMNotification(source);
            }

            public PMNotification[] newArray(int size) {
                return new PMNotification[size];
            }
        };
    }

    public PMNotification() {
        super();
    }

    private PMNotification(Parcel source) {
        super();
        // Reading out of this order would shift every later value. time is a long, so it takes a
        // different width than the ints read at the end.
        this.time = source.readLong();
        this.quote = source.readString();
        this.image = source.readString();
        this.name = source.readString();
        this.userId = source.readInt();
        this.id = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int id = unarchiver.readMemberHash16();
            // A tag of zero or below ends the member list; the default branch skips members this
            // class does not list.
            if (id <= 0) {
                break;
            }

            switch (id) {
                case 2363: {
                    this.id = unarchiver.readInt();
                    continue;
                }
                case 19184: {
                    this.quote = unarchiver.readString();
                    continue;
                }
                case 36342: {
                    this.userId = unarchiver.readInt();
                    continue;
                }
                case 48396: {
                    this.image = unarchiver.readString();
                    continue;
                }
                case 50890: {
                    // The time member is read with readDate and kept as a long.
                    this.time = unarchiver.readDate();
                    continue;
                }
                case 61071: {
                    this.name = unarchiver.readString();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.time);
        out.writeString(this.quote);
        out.writeString(this.image);
        out.writeString(this.name);
        out.writeInt(this.userId);
        out.writeInt(this.id);
    }
}
