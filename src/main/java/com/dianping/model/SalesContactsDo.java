/*
 * Holds one sales contact's details and moves them between an Unarchiver stream and a Parcel:
 * peerId, pubId, the hasDX and hasPhone flags, phone number, title, name, managed shops, complaint
 * URL, working time, agent company and responsibility. decode matches fields by member hash in any
 * order. The Parcel form is positional, so writeToParcel and the private constructor must list the
 * twelve values in the same order and with the same types.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SalesContactsDo implements Parcelable, Decoding{

    public static final DecodingFactory<SalesContactsDo> DECODER = new DecodingFactory<SalesContactsDo>() {
        @Override
        public SalesContactsDo[] createArray(int len) { 
            return new SalesContactsDo[len]; 
        }

        @Override
        public SalesContactsDo createInstance(int what) { 
            // Only type code 24356 gives an instance; every other code gives null.
            return (what == 24356) ? new SalesContactsDo() : null; //5f24
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException { 
        while (true) {
            int memberId = unarchiver.readMemberHash16();

            // The loop ends at a hash of zero or below. Fields absent from the stream stay null or
            // false, as the no-argument constructor leaves them.
            if (memberId <= 0) {
                break;
            }
            switch (memberId) {
                case 6271:
                    this.peerId = unarchiver.readString();
                    break; 
                case 1094:
                    this.pubId = unarchiver.readString();
                    break; 
                case 26794:
                    this.hasDX = unarchiver.readBoolean();
                    break; 
                case 1045:
                    this.phoneNo = unarchiver.readString();
                    break; 
                case 14057:
                    this.title = unarchiver.readString();
                    break; 
                case 61071:
                    this.name = unarchiver.readString();
                    break; 
                case 42098:
                    this.hasPhone = unarchiver.readBoolean();
                    break; 
                case 26739:
                    // The whole managingShops array is read as one member.
                    this.managingShops = unarchiver.readStringArray();
                    break; 
                case 60269:
                    this.complaintUrl = unarchiver.readString();
                    break; 
                case 62048:
                    this.workingTime = unarchiver.readString();
                    break; 
                case 50608:
                    this.agentCompany = unarchiver.readString();
                    break; 
                case 44172:
                    this.responsibility = unarchiver.readString();
                    break;
                // An unknown hash has its value skipped so later members are still read.
                default: 
                    unarchiver.skipAnyObject(); 
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SalesContactsDo> CREATOR = new Parcelable.Creator<SalesContactsDo>() {
        @Override
        public SalesContactsDo[] newArray(int size) {
            return new SalesContactsDo[size];
        }

        @Override
        public SalesContactsDo createFromParcel(Parcel in) {
            return new SalesContactsDo(in);
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) { 
        // No tags are written, so the reader relies only on position. Adding, removing or
        // reordering a line here without the same change in SalesContactsDo(Parcel) shifts every
        // later field.
        out.writeString(this.peerId);
        out.writeString(this.pubId);
        // Booleans go out as 1/0 and read back as true only for 1; the same holds for hasPhone
        // below.
        out.writeInt(this.hasDX ? 1 : 0);
        out.writeString(this.phoneNo);
        out.writeString(this.title);
        out.writeString(this.name);
        out.writeInt(this.hasPhone ? 1 : 0);
        // writeStringArray pairs with createStringArray in the constructor. A null array is
        // written with length -1 and reads back as null.
        out.writeStringArray(this.managingShops);
        out.writeString(this.complaintUrl);
        out.writeString(this.workingTime);
        out.writeString(this.agentCompany);
        out.writeString(this.responsibility);
    }

    public int describeContents() {
        return 0;
    }

    public String peerId;
    public String pubId;
    public boolean hasDX;
    public String phoneNo;
    public String title;
    public String name;
    public boolean hasPhone;
    public String[] managingShops;
    public String complaintUrl;
    public String workingTime;
    public String agentCompany;
    public String responsibility;

    private SalesContactsDo(Parcel in){
        this.peerId = in.readString();
        this.pubId = in.readString();
        this.hasDX = in.readInt() == 1;
        this.phoneNo = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.hasPhone = in.readInt() == 1;
        this.managingShops = in.createStringArray();
        this.complaintUrl = in.readString();
        this.workingTime = in.readString();
        this.agentCompany = in.readString();
        this.responsibility = in.readString();
    }

    /**
     * Leaves every field null or false until decode fills it.
     */
    public SalesContactsDo() {
    }
}
