/*
 * Models one shop event, with an id, title, URL, status and several date strings, and converts it
 * between a keyed archive (decode), a tagged Android Parcel (writeToParcel and CREATOR) and a
 * DPObject (toDPObject). Decode and the Parcel reader switch on the same integer key for each
 * field, so both streams may carry fields in any order and end on a sentinel instead of a count.
 * All eight data fields are Strings, and the constructors start each at the empty string, so they
 * are non-null until a decode or Parcel read replaces them. ShopEventListDo uses this class's
 * DECODER, CREATOR and toDPObjectArray for its event array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopEventDo extends BasicModel {
    public static final DecodingFactory<ShopEventDo> DECODER = new DecodingFactory<ShopEventDo>() {
        public ShopEventDo[] createArray(int size) {
            return new ShopEventDo[size];
        }

        public ShopEventDo createInstance(int type) {
            // The archive reader calls this with the object's type tag; 53655 gives a present
            // instance, and any other tag gives one with isPresent false instead of null, unlike
            // the plain Decoding classes such as ShopHistoryDo.
            return type == 53655 ? new ShopEventDo() : new ShopEventDo(false);
        }
    };
    public static final Creator<ShopEventDo> CREATOR = new Creator<ShopEventDo>() {
        public ShopEventDo createFromParcel(Parcel parcel) {
            // Starts from the defaults and then applies key/value pairs until the -1 written last
            // by writeToParcel; the pair 50201 followed by a string sets eventId, and a field
            // whose key never appears keeps its empty string.
            ShopEventDo obj = new ShopEventDo();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        // The presence flag is sent as an int, so only 1 reads back as true.
                        obj.isPresent = parcel.readInt() == 1;
                        break;
                    case 5371:
                        obj.eventUrl = parcel.readString();
                        break;
                    case 6004:
                        obj.expirationDate = parcel.readString();
                        break;
                    case 10272:
                        obj.status = parcel.readString();
                        break;
                    case 24578:
                        obj.eventDate = parcel.readString();
                        break;
                    case 35089:
                        obj.updateDate = parcel.readString();
                        break;
                    case 39712:
                        obj.eventTitle = parcel.readString();
                        break;
                    case 50201:
                        obj.eventId = parcel.readString();
                        break;
                    case 64107:
                        obj.auditExpirationDate = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }

        public ShopEventDo[] newArray(int size) {
            return new ShopEventDo[size];
        }
    };
    @SerializedName("status")
    public String status;
    @SerializedName("updateDate")
    public String updateDate;
    @SerializedName("eventUrl")
    public String eventUrl;
    @SerializedName("auditExpirationDate")
    public String auditExpirationDate;
    @SerializedName("expirationDate")
    public String expirationDate;
    @SerializedName("eventDate")
    public String eventDate;
    @SerializedName("eventTitle")
    public String eventTitle;
    @SerializedName("eventId")
    public String eventId;

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            // Each positive key read here names one member; a known key reads its string or
            // boolean into the matching field, any other key has its value consumed by
            // skipAnyObject, and a key of zero or less ends decoding.
            int index = unarchiver.readMemberHash16();
            if (index > 0) {
                switch (index) {
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 5371:
                        this.eventUrl = unarchiver.readString();
                        break;
                    case 6004:
                        this.expirationDate = unarchiver.readString();
                        break;
                    case 10272:
                        this.status = unarchiver.readString();
                        break;
                    case 24578:
                        this.eventDate = unarchiver.readString();
                        break;
                    case 35089:
                        this.updateDate = unarchiver.readString();
                        break;
                    case 39712:
                        this.eventTitle = unarchiver.readString();
                        break;
                    case 50201:
                        this.eventId = unarchiver.readString();
                        break;
                    case 64107:
                        this.auditExpirationDate = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Emits every field as key then value in this order, closed by -1; the order may differ from
     * the reader's switch because reading is keyed, but each key must match the case that reads
     * it.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(10272);
        parcel.writeString(this.status);
        parcel.writeInt(35089);
        parcel.writeString(this.updateDate);
        parcel.writeInt(5371);
        parcel.writeString(this.eventUrl);
        parcel.writeInt(64107);
        parcel.writeString(this.auditExpirationDate);
        parcel.writeInt(6004);
        parcel.writeString(this.expirationDate);
        parcel.writeInt(24578);
        parcel.writeString(this.eventDate);
        parcel.writeInt(39712);
        parcel.writeString(this.eventTitle);
        parcel.writeInt(50201);
        parcel.writeString(this.eventId);
        parcel.writeInt(-1);
    }

    /**
     * Gives null for a null or empty input instead of an empty array; otherwise converts slot by
     * slot and keeps null elements as null, so three events with the middle one null give three
     * slots with the middle null.
     */
    public static DPObject[] toDPObjectArray(ShopEventDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpoArray = new DPObject[array.length];
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                dpoArray[i] = array[i].toDPObject();
            } else {
                dpoArray[i] = null;
            }
        }

        return dpoArray;
    }

    public DPObject toDPObject() {
        // The DPObject keys are the field names with an initial capital, such as EventId, and
        // differ from the lower-case names given to Gson by SerializedName.
        return new DPObject("ShopEventDo").edit().putBoolean("IsPresent", this.isPresent).putString("Status", this.status).putString("UpdateDate", this.updateDate).putString("EventUrl", this.eventUrl).putString("AuditExpirationDate", this.auditExpirationDate).putString("ExpirationDate", this.expirationDate).putString("EventDate", this.eventDate).putString("EventTitle", this.eventTitle).putString("EventId", this.eventId).generate();
    }

    public ShopEventDo() {
        this.isPresent = true;
        this.status = "";
        this.updateDate = "";
        this.eventUrl = "";
        this.auditExpirationDate = "";
        this.expirationDate = "";
        this.eventDate = "";
        this.eventTitle = "";
        this.eventId = "";
    }

    public ShopEventDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.status = "";
        this.updateDate = "";
        this.eventUrl = "";
        this.auditExpirationDate = "";
        this.expirationDate = "";
        this.eventDate = "";
        this.eventTitle = "";
        this.eventId = "";
    }

    public ShopEventDo(boolean isPresent, int currentRecursionDepth) {
        currentRecursionDepth++;

        this.isPresent = isPresent;
        this.status = "";
        this.updateDate = "";
        this.eventUrl = "";
        this.auditExpirationDate = "";
        this.expirationDate = "";
        this.eventDate = "";
        this.eventTitle = "";
        this.eventId = "";
    }
}
