/*
 * Holds one page of shop events with its start page, an ended flag and the requested event date,
 * converting between a keyed archive, a tagged Parcel and a DPObject in the same way as
 * ShopEventDo. The shopEvents array is handled by delegating to ShopEventDo: its DECODER in
 * decode, its CREATOR when reading the Parcel and its toDPObjectArray in toDPObject, so the nested
 * format follows whatever that class does.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class ShopEventListDo extends BasicModel {
    public static final DecodingFactory<ShopEventListDo> DECODER = new DecodingFactory<ShopEventListDo>() {
        public ShopEventListDo[] createArray(int size) {
            return new ShopEventListDo[size];
        }

        public ShopEventListDo createInstance(int type) {
            // The type tag 46600 produces a present list; any other tag produces one marked not
            // present.
            return type == 46600 ? new ShopEventListDo() : new ShopEventListDo(false);
        }
    };
    public static final Creator<ShopEventListDo> CREATOR = new Creator<ShopEventListDo>() {
        public ShopEventListDo createFromParcel(Parcel parcel) {
            // Reads key/value pairs until -1; booleans arrive as ints where only 1 means true, and
            // the key 59562 is followed by a typed array that createTypedArray builds element by
            // element through ShopEventDo.CREATOR.
            ShopEventListDo obj = new ShopEventListDo();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return obj;
                }
                switch (i) {
                    case 2633:
                        obj.isPresent = parcel.readInt() == 1;
                        break;
                    case 16756:
                        obj.startPage = parcel.readInt();
                        break;
                    case 42188:
                        obj.requestEventDate = parcel.readString();
                        break;
                    case 55653:
                        obj.ended = parcel.readInt() == 1;
                        break;
                    case 59562:
                        obj.shopEvents = parcel.createTypedArray(ShopEventDo.CREATOR);
                        break;
                    default:
                        break;
                }
            }
        }

        public ShopEventListDo[] newArray(int size) {
            return new ShopEventListDo[size];
        }
    };
    @SerializedName("startPage")
    public int startPage;
    @SerializedName("ended")
    public boolean ended;
    @SerializedName("requestEventDate")
    public String requestEventDate;
    @SerializedName("shopEvents")
    public ShopEventDo[] shopEvents;

    /**
     * Loops on readMemberHash16 until it returns zero or less; 59562 reads an array of ShopEventDo
     * through its DECODER, the other known keys read scalars, and an unknown key's value is
     * skipped so decoding continues with the next key.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int index = unarchiver.readMemberHash16();
            if (index > 0) {
                switch (index) {
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 16756:
                        this.startPage = unarchiver.readInt();
                        break;
                    case 42188:
                        this.requestEventDate = unarchiver.readString();
                        break;
                    case 55653:
                        this.ended = unarchiver.readBoolean();
                        break;
                    case 59562:
                        this.shopEvents = unarchiver.readArray(ShopEventDo.DECODER);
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
     * Writes key/value pairs closed by -1; the typed array written under 59562 is the one
     * createTypedArray reads back with ShopEventDo.CREATOR, so the element type on both sides must
     * stay the same.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(16756);
        parcel.writeInt(this.startPage);
        parcel.writeInt(55653);
        parcel.writeInt(this.ended ? 1 : 0);
        parcel.writeInt(42188);
        parcel.writeString(this.requestEventDate);
        parcel.writeInt(59562);
        parcel.writeTypedArray(this.shopEvents, flags);
        parcel.writeInt(-1);
    }

    /**
     * Returns null for a null or empty input; otherwise each non-null list becomes its DPObject
     * and null slots stay null.
     */
    public static DPObject[] toDPObjectArray(ShopEventListDo[] array) {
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
        // An empty shopEvents array becomes null through ShopEventDo.toDPObjectArray before it is
        // stored under ShopEvents.
        return new DPObject("ShopEventListDo").edit().putBoolean("IsPresent", this.isPresent).putInt("StartPage", this.startPage).putBoolean("Ended", this.ended).putString("RequestEventDate", this.requestEventDate).putArray("ShopEvents", ShopEventDo.toDPObjectArray(this.shopEvents)).generate();
    }

    public ShopEventListDo() {
        this.isPresent = true;
        this.startPage = 0;
        this.ended = false;
        this.requestEventDate = "";
        this.shopEvents = new ShopEventDo[0];
    }

    public ShopEventListDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.startPage = 0;
        this.ended = false;
        this.requestEventDate = "";
        this.shopEvents = new ShopEventDo[0];
    }

    public ShopEventListDo(boolean isPresent, int currentRecursionDepth) {
        currentRecursionDepth++;

        this.isPresent = isPresent;
        this.startPage = 0;
        this.ended = false;
        this.requestEventDate = "";
        this.shopEvents = new ShopEventDo[0];
    }
}
