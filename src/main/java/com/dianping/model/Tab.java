/*
 * Carries one integer decoded from an archive stream and passes it between Android components as a
 * Parcelable. DECODER creates an instance only for type id 18292 and returns null otherwise, after
 * which decode fills the value. The parcel holds just that int, written by writeToParcel and read
 * back by the private Parcel constructor.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class Tab implements Parcelable, Decoding {

    public static final DecodingFactory<Tab> DECODER = new DecodingFactory<Tab>() {
        public Tab[] createArray(int size) {
            return (new Tab[size]);
        }

        public Tab createInstance(int type) {
            if (type == 18292) {
                return new Tab();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
        public Tab createFromParcel(Parcel in) {
            return new Tab(in);
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    /**
     * <p>The dot.
     */
    public int dot;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int key;

        // Ends at a key of zero or less. If the member never arrives, dot stays at the Java
        // default of 0.
        while ((key = decoder.readMemberHash16()) > 0) {
            switch (key) {
                // Dot
                case 3368:
                    dot = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;

            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The int is written untagged, so the private constructor must read exactly this one int.
        out.writeInt(this.dot);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Tab() {

    }

    private Tab(Parcel in) {
        dot = in.readInt();
    }
}
