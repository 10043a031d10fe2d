/*
 * Wraps an array of SalesContactsDo together with a myComplaintUrl string. decode builds the array
 * through SalesContactsDo.DECODER and reads the URL by hash. The Parcel form writes the URL first
 * and the array second, and the private constructor reads them back in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesContactsList implements Parcelable, Decoding{

    public static final DecodingFactory<SalesContactsList> DECODER = new DecodingFactory<SalesContactsList>() {
        @Override
        public SalesContactsList[] createArray(int len) { 
            return new SalesContactsList[len]; 
        }

        @Override
        public SalesContactsList createInstance(int what) { 
            // Only type code 61150 gives an instance; other codes give null.
            return (what == 61150) ? new SalesContactsList() : null;
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 9370:
                    // readArray decodes each element with SalesContactsDo.DECODER.
                    this.list = unarchiver.readArray(SalesContactsDo.DECODER);
                    break; 
                case 12189:
                    this.myComplaintUrl = unarchiver.readString();
                    break; 
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesContactsList> CREATOR = new Parcelable.Creator<SalesContactsList>() {
        @Override 
        public SalesContactsList[] newArray(int size) { 
            return new SalesContactsList[size]; 
        }

        @Override
        public SalesContactsList createFromParcel(Parcel in) {
            return new SalesContactsList(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.myComplaintUrl);
        // writeTypedArray calls each element's writeToParcel, and createTypedArray in the
        // constructor rebuilds the elements with SalesContactsDo.CREATOR. The element's own write
        // and read order must therefore also agree.
        out.writeTypedArray(this.list, i);
    }

    public int describeContents() {
        return 0;
    }

    public SalesContactsDo[] list;
    public String myComplaintUrl;

    private SalesContactsList(Parcel in){
        this.myComplaintUrl = in.readString();
        this.list = in.createTypedArray(SalesContactsDo.CREATOR);
    }

    /**
     * Both fields stay null until decode sets them.
     */
    public SalesContactsList() {
    }
}
