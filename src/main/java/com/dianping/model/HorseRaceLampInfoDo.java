/*
 * Models one entry holding a url and a message string, and converts it three ways: from the
 * archive stream in decode, through a tagged Android Parcel, and into a DPObject via toDPObject.
 * decode and the Parcel creator use the same integer tag for each field (2633 isPresent, 19790
 * url, 12128 msg). Both read tag/value pairs in any order until an end marker, so fields may
 * arrive in any order. The inherited isPresent flag separates a real entry from a placeholder.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class HorseRaceLampInfoDo extends BasicModel {

	/**
	 * Used by Unarchiver.readArray and similar calls: token 55603 yields a present instance, and
	 * any other token yields a placeholder whose isPresent is false.
	 */
	public static final DecodingFactory<HorseRaceLampInfoDo> DECODER = new DecodingFactory<HorseRaceLampInfoDo>() {

        public HorseRaceLampInfoDo[] createArray(int size) {
            return new HorseRaceLampInfoDo[size];
        }

        public HorseRaceLampInfoDo createInstance(int token) {
            if (token == 55603) {
                return new HorseRaceLampInfoDo();
            } else {
                return new HorseRaceLampInfoDo(false);
            }
        }
    };

    public static final Parcelable.Creator<HorseRaceLampInfoDo> CREATOR = new Parcelable.Creator<HorseRaceLampInfoDo>() {

        // Reads pairs until the -1 that writeToParcel appends; a tag that never appears leaves the
        // default-constructor value, so the stream 19790,"a",-1 gives url "a", msg "" and
        // isPresent true.
        public HorseRaceLampInfoDo createFromParcel(Parcel in) {
            HorseRaceLampInfoDo obj = new HorseRaceLampInfoDo();
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633 : {
                        // Booleans travel as ints: 1 reads as true and any other value as false.
                        obj.isPresent = in.readInt() == 1;
                        continue;
                    }
                    case 19790 : {
                        obj.url = in.readString();
                        continue;
                    }
                    case 12128 : {
                        obj.msg = in.readString();
                        continue;
                    }
                    default : {
                        continue;
                    }
                }
            }
            return obj;
        }

        public HorseRaceLampInfoDo[] newArray(int size) {
            return new HorseRaceLampInfoDo[size];
        }
    };

    @SerializedName("url")
    public String url;


    @SerializedName("msg")
    public String msg;


    /**
     * Strings start empty rather than null, so a field that decode or the creator never reads
     * stays "".
     */
    public HorseRaceLampInfoDo() {
        this.isPresent = true;
        this.url = "";
        this.msg = "";
    }

    public HorseRaceLampInfoDo(boolean isInit) {
        this.isPresent = isInit;
        this.url = "";
        this.msg = "";
    }

    public HorseRaceLampInfoDo(boolean isInit, int initDepth) {
        initDepth++;
        this.isPresent = isInit;
        this.url = "";
        this.msg = "";
    }


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            // A value of zero or below ends the member list, and the object keeps whatever fields
            // were read up to then.
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 2633 : {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 19790 : {
                    this.url = unarchiver.readString();
                    continue;
                }
                case 12128 : {
                    this.msg = unarchiver.readString();
                    continue;
                }
                default : {
                    // An unrecognised member is consumed whole, so the next readMemberHash16
                    // starts on a member boundary.
                    unarchiver.skipAnyObject();
                    continue;
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(19790);
        dest.writeString(this.url);
        dest.writeInt(12128);
        dest.writeString(this.msg);

        // The creator's loop stops only at this -1; without it, reading would run on into the next
        // object's data.
        dest.writeInt(-1);

    }

    /**
     * Keeps null elements as null at the same index, and returns null, not an empty array, for a
     * null or empty input; for example, [a, null] becomes [a.toDPObject(), null].
     */
    public static DPObject[] toDPObjectArray(HorseRaceLampInfoDo[] array) {
        if (array != null && array.length > 0) {
            DPObject[] tmpArray = new DPObject[array.length];
            int len = array.length;
            for (int i = 0; i < len; i++) {
                if (array[i] != null) {
                    tmpArray[i] = array[i].toDPObject();
                } else {
                    tmpArray[i] = null;
                }

            }
            return tmpArray;
        }
        return null;
    }

    public DPObject toDPObject() {
        // The DPObject keys are capitalised (IsPresent, Url, Msg) and differ from the Gson names
        // on the fields.
        DPObject.Editor builder = new DPObject("HorseRaceLampInfoDo").edit();
        builder.putBoolean("IsPresent", isPresent);
        builder.putString("Url", url);
        builder.putString("Msg", msg);
        return builder.generate();
    }
}
