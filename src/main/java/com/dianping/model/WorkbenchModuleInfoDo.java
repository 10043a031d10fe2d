/*
 * Wraps an array of WedModuleInfoDo entries together with the presence flag, and converts it to
 * and from an Unarchiver stream, an Android Parcel and a DPObject. The Parcel form is tag-value
 * pairs closed by -1, which CREATOR reads back in any order, and each element of the array is
 * converted through WedModuleInfoDo's own DECODER, CREATOR or toDPObjectArray.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WorkbenchModuleInfoDo extends BasicModel {
    /**
     * Never returns null: the matching type code gives a present default object, and any other
     * code gives one built with isPresent false.
     */
    public static final DecodingFactory<WorkbenchModuleInfoDo> DECODER = new DecodingFactory<WorkbenchModuleInfoDo>() {
        @Override
        public WorkbenchModuleInfoDo[] createArray(int size) {
            return new WorkbenchModuleInfoDo[size];
        }

        @Override
        public WorkbenchModuleInfoDo createInstance(int type) {
            if (type == 58026) {
                return new WorkbenchModuleInfoDo();
            }
            return new WorkbenchModuleInfoDo(false);
        }
    };

    /**
     * Returns null for a null or empty input; otherwise maps each element to its DPObject at the
     * same index, keeping nulls as null.
     */
    public static DPObject[] toDPObjectArray(WorkbenchModuleInfoDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] a = new DPObject[array.length];
        for (int i = 0, len = array.length; i < len; i++) {
            if (array[i] != null) {
                a[i] = array[i].toDPObject();
            } else {
                a[i] = null;
            }
        }
        return a;
    }

    /**
     * Starts from a default object and reads tag-value pairs until -1; the tags are the two that
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<WorkbenchModuleInfoDo> CREATOR = new Parcelable.Creator<WorkbenchModuleInfoDo>() {
        @Override
        public WorkbenchModuleInfoDo[] newArray(int size) {
            return new WorkbenchModuleInfoDo[size];
        }

        @Override
        public WorkbenchModuleInfoDo createFromParcel(Parcel parcel) {
            WorkbenchModuleInfoDo obj = new WorkbenchModuleInfoDo();
            while (true) {
                int i = parcel.readInt();
                switch (i) {
                    case -1:
                        return obj;
                    case 0xD96A:
                        // Each element is rebuilt through WedModuleInfoDo's CREATOR; a null array
                        // written by writeTypedArray reads back as null.
                        obj.openModules = parcel.createTypedArray(WedModuleInfoDo.CREATOR);
                        break;
                    default:
                        switch (i) {
                            case 0xA49:
                                // Only an int of 1 reads as true, matching writeToParcel's 1 or 0.
                                obj.isPresent = parcel.readInt() == 1;
                                break;
                        }
                }
            }
        }

    };


    /**
     * An empty array from the constructors, until decode or a Parcel replaces it.
     */
    @SerializedName("openModules")
    public WedModuleInfoDo[] openModules;


    /**
     * Reads member keys until readMemberHash16 returns 0 or less; the array is decoded element by
     * element through WedModuleInfoDo.DECODER, and unknown keys are consumed with skipAnyObject.
     */
    @Override
    public void decode(Unarchiver archiver) throws ArchiveException {
        int i;
        while ((i = archiver.readMemberHash16()) > 0) {
            switch (i) {
                case 0xD96A:
                    this.openModules = archiver.readArray(WedModuleInfoDo.DECODER);
                    break;
                default:
                    switch (i) {
                        case 0xA49:
                            this.isPresent = archiver.readBoolean();
                            break;
                        default:
                            archiver.skipAnyObject();
                            break;
                    }
            }
        }
    }

    /**
     * Writes the presence flag and the module array, each behind its tag, then -1 so CREATOR stops
     * reading.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(0xA49);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(0xD96A);
        parcel.writeTypedArray(this.openModules, flags);
        parcel.writeInt(-1);
    }


    /**
     * An empty openModules array goes through WedModuleInfoDo.toDPObjectArray and is stored as a
     * null array value.
     */
    public DPObject toDPObject() {
        return new DPObject("WorkbenchModuleInfoDo")
                .edit()
                .putBoolean("IsPresent", this.isPresent)
                .putArray("OpenModules", WedModuleInfoDo.toDPObjectArray(this.openModules))
                .generate();
    }


    /**
     * Present by default, with an empty module array instead of null.
     */
    public WorkbenchModuleInfoDo() {
        this.isPresent = true;
        this.openModules = new WedModuleInfoDo[0];
    }


    /**
     * Same empty module array as the no-argument constructor, with the caller's presence flag;
     * DECODER passes false for unmatched type codes.
     */
    public WorkbenchModuleInfoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.openModules = new WedModuleInfoDo[0];
    }

    /**
     * Same fields as the one-argument constructor; none of them depend on num.
     */
    public WorkbenchModuleInfoDo(boolean isPresent, int num) {
        int depth = num + 1;
        this.isPresent = isPresent;
        this.openModules = new WedModuleInfoDo[0];
    }


}
