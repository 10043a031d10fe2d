/*
 * Holds one gear entry as four strings, gear, beginamount, endamount and savedcommission, filled
 * from an archive stream or rebuilt from a Parcel. decode uses an if-else chain on 16-bit member
 * hashes, with the final else reading endamount and every unmatched hash skipped. writeToParcel
 * and the private constructor use the same order, endamount first and gear last, because Parcel
 * reads are positional.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class GearConfigDTO implements Parcelable, Decoding {

    public static final DecodingFactory<GearConfigDTO> DECODER = new DecodingFactory<GearConfigDTO>() {
        public GearConfigDTO[] createArray(int i) {
            return new GearConfigDTO[i];
        }

        public GearConfigDTO createInstance(int i) {
            // Only type id 17417 yields a new instance; other ids yield null.
            if (i == 17417) {
                return new GearConfigDTO();
            }
            return null;
        }
    };
    public static final Creator<GearConfigDTO> CREATOR = new Creator<GearConfigDTO>() {
        public GearConfigDTO createFromParcel(Parcel parcel) {
            return new GearConfigDTO(parcel);
        }

        public GearConfigDTO[] newArray(int i) {
            return new GearConfigDTO[i];
        }
    };
    public String endamount;
    public String savedcommission;
    public String beginamount;
    public String gear;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 <= 0) {
                return;
            }
            if (readMemberHash16 == 22975) {
                this.gear = unarchiver.readString();
            } else if (readMemberHash16 == 60496) {
                this.beginamount = unarchiver.readString();
            } else if (readMemberHash16 == 64686) {
                this.savedcommission = unarchiver.readString();
            } else if (readMemberHash16 != 65433) {
                unarchiver.skipAnyObject();
            } else {
                this.endamount = unarchiver.readString();
            }
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.endamount);
        parcel.writeString(this.savedcommission);
        parcel.writeString(this.beginamount);
        parcel.writeString(this.gear);
    }

    public int describeContents() {
        return 0;
    }

    public GearConfigDTO() {
    }

    private GearConfigDTO(Parcel parcel) {
        // Reads must mirror writeToParcel. Because all four fields are strings, swapping two lines
        // here would put values into the wrong fields without any error.
        this.endamount = parcel.readString();
        this.savedcommission = parcel.readString();
        this.beginamount = parcel.readString();
        this.gear = parcel.readString();
    }
}
