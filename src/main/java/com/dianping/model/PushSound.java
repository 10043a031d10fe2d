/*
 * Describes one push sound by url and file name. It is decoded from the keyed archive stream, or
 * copied through a Parcel as two strings, url first and then name. PushSoundList holds arrays of
 * it.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class PushSound implements Parcelable, Decoding {

    public static final DecodingFactory<PushSound> DECODER = new DecodingFactory<PushSound>() {
        public PushSound[] createArray(int size) {
            return new PushSound[size];
        }

        public PushSound createInstance(int fileName) {
            // Creates an instance only for 57603; any other value gives null.
            return (fileName == 57603) ? new PushSound() : null;
        }
    };

    /**
     * 用于反序列化
     */
    public static final Parcelable.Creator<PushSound> CREATOR = new Parcelable.Creator<PushSound>() {
        public PushSound createFromParcel(Parcel parcel) {
            return new PushSound(parcel);
        }

        public PushSound[] newArray(int size) {
            return new PushSound[size];
        }
    };
    /**
     * url
     */
    public String url;
    /**
     * 铃声名称
     */
    public String fileName;

    @Override
    public void decode(Unarchiver i) throws ArchiveException {
        while (true) {
            // The loop variable holds a member hash and shadows the fileName field, so assignments
            // use this. Hashes other than the two handled are skipped, and a hash of zero or below
            // ends decoding.
            int fileName = i.readMemberHash16();
            if (fileName <= 0) {
                break;
            }
            switch (fileName) {
                case 19790:
                    this.url = i.readString();
                    continue;
                case 62023:
                    this.fileName = i.readString();
                    continue;
            }
            i.skipAnyObject();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null; Parcel writes null strings and reads them back as null.
        dest.writeString(url);
        dest.writeString(fileName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PushSound() {
    }

    /**
     * 用于 PushSound 的反序列化,重写读取相应的值
     *
     * @param source Parcel,序列化对象
     */
    private PushSound(Parcel source) {
        url = source.readString();
        fileName = source.readString();
    }
}
