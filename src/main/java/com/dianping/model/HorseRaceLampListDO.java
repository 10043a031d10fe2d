/*
 * Models a list of HorseRaceLampInfoDo entries plus the inherited isPresent flag, with the same
 * three conversions as the entry type: archive decode, a tagged Parcel round trip and toDPObject.
 * Each conversion hands the elements to HorseRaceLampInfoDo's DECODER, CREATOR or toDPObjectArray,
 * so the list's formats depend on the entry's. The constructors start the array as empty instead
 * of null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class HorseRaceLampListDO extends BasicModel {

	/**
	 * Token 63205 yields a present list, and any other token yields a placeholder with isPresent
	 * false and an empty array.
	 */
	public static final DecodingFactory<HorseRaceLampListDO> DECODER = new DecodingFactory<HorseRaceLampListDO>() {

        public HorseRaceLampListDO[] createArray(int size) {
            return new HorseRaceLampListDO[size];
        }

        public HorseRaceLampListDO createInstance(int token) {
            if (token == 63205) {
                return new HorseRaceLampListDO();
            } else {
                return new HorseRaceLampListDO(false);
            }
        }
    };

    public static final Parcelable.Creator<HorseRaceLampListDO> CREATOR = new Parcelable.Creator<HorseRaceLampListDO>() {

        // Reads pairs until -1; tag 47767 reads the whole array, and each element in turn reads
        // its own tagged fields up to its own -1 before the list loop resumes.
        public HorseRaceLampListDO createFromParcel(Parcel in) {
            HorseRaceLampListDO obj = new HorseRaceLampListDO();
            while (true) {
                int i = in.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633 : {
                        obj.isPresent = in.readInt() == 1;
                        continue;
                    }
                    case 47767 : {
                        // If writeTypedArray was given null, createTypedArray returns null, which
                        // replaces the empty default array.
                        obj.horseRaceLampInfos = in.createTypedArray(HorseRaceLampInfoDo.CREATOR);
                        continue;
                    }
                    default : {
                        continue;
                    }
                }
            }
            return obj;
        }

        public HorseRaceLampListDO[] newArray(int size) {
            return new HorseRaceLampListDO[size];
        }
    };

    @SerializedName("horseRaceLampInfos")
    public HorseRaceLampInfoDo[] horseRaceLampInfos;

    public HorseRaceLampListDO() {
        this.isPresent = true;
        // An empty array, not null, so code can read its length before any decode or unparcel
        // fills it.
        this.horseRaceLampInfos = new HorseRaceLampInfoDo[0];

    }

    public HorseRaceLampListDO(boolean isInit) {
        this.isPresent = isInit;
        this.horseRaceLampInfos = new HorseRaceLampInfoDo[0];
    }

    public HorseRaceLampListDO(boolean isInit, int initDepth) {
        initDepth++;
        this.isPresent = isInit;
        this.horseRaceLampInfos = new HorseRaceLampInfoDo[0];
    }


    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0) {
                return;
            }
            switch (i) {
                case 2633 : {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 47767 : {
                    // Each element is built through HorseRaceLampInfoDo.DECODER, so its own token
                    // decides whether it is present or a placeholder.
                    this.horseRaceLampInfos = unarchiver.readArray(HorseRaceLampInfoDo.DECODER);
                    continue;
                }
                default : {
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
        dest.writeInt(47767);
        // Writes the length and then each element through its own writeToParcel, so the element
        // tags and terminators sit inside this list's stream.
        dest.writeTypedArray(this.horseRaceLampInfos, flags);

        // Ends this list's pairs; the creator's loop stops only here.
        dest.writeInt(-1);
    }

    /**
     * Keeps null elements at the same index, and returns null for a null or empty input.
     */
    public static DPObject[] toDPObjectArray(HorseRaceLampListDO[] array) {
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
        DPObject.Editor builder = new DPObject("HorseRaceLampListDO").edit();
        builder.putBoolean("IsPresent", isPresent);
        // Elements go through HorseRaceLampInfoDo.toDPObjectArray, so an empty list is stored as a
        // null array, not an empty one.
        builder.putArray("HorseRaceLampInfos", HorseRaceLampInfoDo.toDPObjectArray(horseRaceLampInfos));
        return builder.generate();
    }
}
