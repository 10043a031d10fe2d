/*
 * Holds one banner's fields and moves them between two formats. decode fills them from an
 * Unarchiver stream, and writeToParcel with the private Parcel constructor copies them across
 * Android parcels. DECODER lets the archive layer build instances and arrays, and CREATOR does the
 * same for Parcel reads. The parcel layout is positional, so writeToParcel and the Parcel
 * constructor must list the seven fields in the same order and with the same types.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class Banner implements Parcelable, Decoding {

    public static final DecodingFactory<Banner> DECODER = new DecodingFactory<Banner>() {

        @Override
        public Banner[] createArray(int size) {
            return new Banner[size];
        }

        @Override
        public Banner createInstance(int type) {
            // Only type code 7526 yields an instance; any other code returns null.
            return type == 7526 ? new Banner() : null;
        }
    };

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>()
            {
        public Banner createFromParcel(Parcel in)
        {
            return new Banner(in);
        }

        public Banner[] newArray(int size)
        {
            return new Banner[size];
        }

    };

    public int activityId;
    public boolean galog;
    public String uniqueID;
    public String feedback;
    public int iD;
    public String image;
    public String url;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Reads member keys until the decoder returns zero or a negative value. Each known key
        // selects one field and its reader, and key order does not matter. A field whose key never
        // arrives keeps its default of 0, false or null.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 2331:
                    this.iD = decoder.readInt();
                    break;
                case 17436:
                    this.galog = decoder.readBoolean();
                    break;
                case 19790:
                    this.url = decoder.readString();
                    break;
                case 41031:
                    this.activityId = decoder.readInt();
                    break;
                case 47061:
                    this.feedback = decoder.readString();
                    break;
                case 47745:
                    this.uniqueID = decoder.readString();
                    break;
                case 48396:
                    this.image = decoder.readString();
                    break;
                default:
                    // Unknown members have their value skipped so the next readMemberHash16 starts
                    // on a key rather than inside an unread value.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(activityId);
        // The boolean travels as an int, 1 for true and 0 for false; the Parcel constructor reads
        // any value other than 1 as false.
        out.writeInt(galog ? 1 : 0);
        out.writeString(uniqueID);
        out.writeString(feedback);

        out.writeInt(iD);
        out.writeString(image);
        out.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Banner() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: activityId, galog, uniqueID, feedback, iD,
     * image, url. Reordering only one side shifts every later field.
     */
    private Banner(Parcel in) {
        activityId = in.readInt();
        galog = in.readInt() == 1 ? true : false;
        uniqueID = in.readString();
        feedback = in.readString();

        iD = in.readInt();
        image = in.readString();
        url = in.readString();
    }
}
