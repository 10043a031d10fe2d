/*
 * Holds a red-dot marker as a string content and an int type. It is decoded by member key from an
 * Unarchiver and copied through a Parcel. MyModuleItem and MyModuleItemNew nest it through its
 * DECODER on decode and through readParcelable when unparcelling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MyRedDot implements Parcelable, Decoding {
    public static final DecodingFactory<MyRedDot> DECODER = new DecodingFactory<MyRedDot>() {
        public MyRedDot[] createArray(int size) {
            return new MyRedDot[size];
        }

        public MyRedDot createInstance(int type) {
            // Only type code 31443 creates a MyRedDot; other codes give null.
            return type == 31443 ? new MyRedDot() : null;
        }
    };
    public static final Creator<MyRedDot> CREATOR = new ParcelCreator();
    public String content;
    public int type;

    static class ParcelCreator implements Creator<MyRedDot> {
        ParcelCreator() {
        }

        public MyRedDot createFromParcel(Parcel source) {
            return new MyRedDot(source);
        }

        public MyRedDot[] newArray(int size) {
            return new MyRedDot[size];
        }
    }

    /**
     * Stops when readMemberHash16 returns zero or less. The values of unknown keys are skipped, so
     * type and content keep their previous values unless their keys appear.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 882:
                    this.type = unarchiver.readInt();
                    break;
                case 22454:
                    this.content = unarchiver.readString();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * content is written before type, which is the order the private constructor reads them back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeInt(this.type);
    }

    public MyRedDot() {
    }

    private MyRedDot(Parcel in) {
        this.content = in.readString();
        this.type = in.readInt();
    }
}
