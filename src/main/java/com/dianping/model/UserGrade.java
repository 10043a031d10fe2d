/*
 * Carries a user grade (a level number, a description, an image and a url) read from an Unarchiver
 * through DECODER and decode. It is also passed between Android components as a Parcel through
 * writeToParcel and CREATOR. The parcel form has no tags, so the private Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 用户等级
 */

public class UserGrade implements Parcelable, Decoding {
    public static final DecodingFactory<UserGrade> DECODER = new DecodingFactory<UserGrade>() {
        public UserGrade[] createArray(int size) {
            return (new UserGrade[size]);
        }

        // Only the one accepted type code yields an object, and any other code gives null.
        public UserGrade createInstance(int type) {
            if (type == 0x20f7) {
                return new UserGrade();
            }
            return (null);
        }
    };

    public static final Creator<UserGrade> CREATOR = new Creator<UserGrade>() {
        public UserGrade[] newArray(int size) {
            return (new UserGrade[size]);
        }

        public UserGrade createFromParcel(Parcel p) {
            return (new UserGrade(p));
        }
    };

    public String url;

    public String image;

    public String desc;

    public int level;

    public int describeContents() {
        return 0;
    }

    /**
     * The order url, image, desc, level must stay in step with the private Parcel constructor,
     * which reads positionally.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.url);
        out.writeString(this.image);
        out.writeString(this.desc);
        out.writeInt(this.level);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Loops until a zero or negative member hash, and skips unknown members so later ones stay
        // aligned. Fields never seen keep null or 0.
        while ((type = decoder.readMemberHash16()) > 0) {
            switch (type) {
                case 0x4d4e:
                    this.url = decoder.readString();
                    break;
                case 0xbd0c:
                    this.image = decoder.readString();
                    break;
                case 0x7291:
                    this.desc = decoder.readString();
                    break;
                case 0xaf3a:
                    this.level = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public UserGrade() {

    }

    private UserGrade(Parcel in) {
        this.url = in.readString();
        this.image = in.readString();
        this.desc = in.readString();
        this.level = in.readInt();
    }
}
