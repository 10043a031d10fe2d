/*
 * Represents a delete result with a deleteId, a deleteSuccess flag and the isPresent flag
 * inherited from BasicModel. Unlike the other models here, its Parcel form is tagged:
 * writeToParcel writes each field as a key followed by its value and ends with -1, and CREATOR
 * reads key and value pairs into a default instance until that end marker. decode reads the same
 * keys from an Unarchiver, toDPObject copies the three fields into a DPObject, and toDPObjectArray
 * does that for each element of an array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class DeleteResultDo extends BasicModel {
    public static final DecodingFactory<DeleteResultDo> DECODER = new DecodingFactory<DeleteResultDo>() {
        public DeleteResultDo[] createArray(int size) {
            return new DeleteResultDo[size];
        }

        public DeleteResultDo createInstance(int type) {
            // Unlike the other factories, an unrecognised type code still yields an object, built
            // with isPresent false instead of null.
            return 11670 == type ? new DeleteResultDo() : new DeleteResultDo(false);
        }
    };
    public static final Creator<DeleteResultDo> CREATOR = new Creator<DeleteResultDo>() {
        public DeleteResultDo createFromParcel(Parcel source) {
            DeleteResultDo retVal = new DeleteResultDo();
            while (true) {
                int i = source.readInt();
                // -1 is the end marker that writeToParcel writes last. Fields with no pair in the
                // stream keep the no-argument constructor's defaults, such as isPresent true.
                if (i == -1) {
                    return retVal;
                }
                switch (i) {
                    case 2633:
                        // Booleans travel as ints, and only 1 is read as true.
                        retVal.isPresent = source.readInt() == 1;
                        break;
                    case 12120:
                        retVal.deleteSuccess = source.readInt() == 1;
                        break;
                    case 57597:
                        retVal.deleteId = source.readInt();
                        break;
                }
            }
        }

        public DeleteResultDo[] newArray(int size) {
            return new DeleteResultDo[size];
        }
    };
    @SerializedName("deleteId")
    public int deleteId;
    @SerializedName("deleteSuccess")
    public boolean deleteSuccess;

    /**
     * Default state is isPresent true, deleteId 0 and deleteSuccess false; CREATOR starts from
     * this and overwrites it.
     */
    public DeleteResultDo() {
        this.isPresent = true;
        this.deleteId = 0;
        this.deleteSuccess = false;
    }

    /**
     * Sets the given isPresent and the same defaults for the two other fields as the remaining
     * constructors.
     */
    public DeleteResultDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.deleteId = 0;
        this.deleteSuccess = false;
    }

    public DeleteResultDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.deleteId = 0;
        this.deleteSuccess = false;
    }

    public static DPObject[] toDPObjectArray(DeleteResultDo[] array) {
        // Null or empty input gives null, not an empty array. Otherwise the result has the same
        // length, and a null element stays null at its index: [a, null] becomes [a.toDPObject(),
        // null].
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] objArr = new DPObject[array.length];
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (array[i] != null) {
                objArr[i] = array[i].toDPObject();
            } else {
                objArr[i] = null;
            }
        }
        return objArr;
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                return;
            }
            switch (key) {
                case 2633:
                    // The key shared with CREATOR's switch fills the inherited isPresent flag here
                    // as a boolean.
                    this.isPresent = decoder.readBoolean();
                    break;
                case 12120:
                    this.deleteSuccess = decoder.readBoolean();
                    break;
                case 57597:
                    this.deleteId = decoder.readInt();
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public DPObject toDPObject() {
        // isPresent is stored under the name IsPresent, while the other two fields use their own
        // field names.
        return new DPObject("DeleteResultDo").edit().putBoolean("IsPresent", this.isPresent).putInt("deleteId", this.deleteId).putBoolean("deleteSuccess", this.deleteSuccess).generate();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by the same key that decode and CREATOR switch on, so CREATOR
        // does not depend on the order of these pairs.
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(57597);
        dest.writeInt(this.deleteId);
        dest.writeInt(12120);
        dest.writeInt(this.deleteSuccess ? 1 : 0);
        dest.writeInt(-1);
    }
}
