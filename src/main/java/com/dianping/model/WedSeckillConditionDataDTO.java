/*
 * Holds two strings (param, name), two ints (selected, value) and the inherited isPresent flag,
 * and converts them between three forms: an archive stream read by decode, an Android Parcel
 * written by writeToParcel and read back through CREATOR, and a DPObject built by toDPObject. Both
 * decode and createFromParcel loop over integer tags and send each one to a single field, so
 * fields can be written in any order. WedSeckillOrderConditionDTO reuses DECODER, CREATOR and
 * toDPObjectArray for the elements of its data array.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedSeckillConditionDataDTO extends BasicModel {
    /**
     * Passed to Unarchiver.readArray by WedSeckillOrderConditionDTO.decode so the archive reader
     * can create arrays and instances of this type.
     */
    public static final DecodingFactory<WedSeckillConditionDataDTO> DECODER = new DecodingFactory<WedSeckillConditionDataDTO>() {
        public WedSeckillConditionDataDTO[] createArray(int length) {
            return new WedSeckillConditionDataDTO[length];
        }

        public WedSeckillConditionDataDTO createInstance(int hash16) {
            // Only this one hash gives an instance with isPresent true; any other hash gives
            // isPresent false with every field at its default, so a mismatch shows up as isPresent
            // false rather than as an exception.
            if (hash16 == 62753) {
                return new WedSeckillConditionDataDTO();
            }
            return new WedSeckillConditionDataDTO(false);
        }
    };
    public static final Parcelable.Creator<WedSeckillConditionDataDTO> CREATOR = new Parcelable.Creator<WedSeckillConditionDataDTO>() {
        public WedSeckillConditionDataDTO[] newArray(int size) {
            return new WedSeckillConditionDataDTO[size];
        }

        // Reads tag/value pairs until the -1 that writeToParcel writes last, and each tag selects
        // both the field and the read call that follows it. For example, 2633 then 1 sets
        // isPresent to true, and 7259 then 5 sets selected to 5. Because reading starts from the
        // no-argument constructor, a field whose tag never appears keeps its default of an empty
        // string or 0.
        public WedSeckillConditionDataDTO createFromParcel(Parcel parcel) {
            WedSeckillConditionDataDTO wedSeckillConditionDataDTO = new WedSeckillConditionDataDTO();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    switch (readInt) {
                        case 2633:
                            // isPresent travels as an int: 1 reads as true and any other value
                            // reads as false.
                            wedSeckillConditionDataDTO.isPresent = parcel.readInt() == 1;
                            break;
                        case 7259:
                            wedSeckillConditionDataDTO.selected = parcel.readInt();
                            break;
                        case 11512:
                            wedSeckillConditionDataDTO.param = parcel.readString();
                            break;
                        case 42424:
                            wedSeckillConditionDataDTO.value = parcel.readInt();
                            break;
                        case 61071:
                            wedSeckillConditionDataDTO.name = parcel.readString();
                            break;
                        // Tags without a case consume no value, so the loop relies on
                        // writeToParcel emitting only the tags handled above.
                        default:
                            break;
                    }
                } else {
                    return wedSeckillConditionDataDTO;
                }
            }
        }
    };
    /**
     * Gson maps these JSON keys straight onto the public fields by the same names; the DPObject
     * keys in toDPObject are capitalised separately.
     */
    @SerializedName("selected")
    public int selected;
    @SerializedName("param")
    public String param;
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public int value;

    /**
     * Leaves no field null: strings are empty, ints are 0 and isPresent is true. createFromParcel
     * starts from this state.
     */
    public WedSeckillConditionDataDTO() {
        this.isPresent = true;
        this.selected = 0;
        this.param = "";
        this.name = "";
        this.value = 0;
    }

    /**
     * Sets the same defaults but lets the caller choose isPresent; DECODER calls it with false
     * when the hash does not match.
     */
    public WedSeckillConditionDataDTO(boolean isPresent) {
        this.isPresent = isPresent;
        this.selected = 0;
        this.param = "";
        this.name = "";
        this.value = 0;
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public WedSeckillConditionDataDTO(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.selected = 0;
        this.param = "";
        this.name = "";
        this.value = 0;
    }

    /**
     * A null or zero-length input returns null, not an empty array. A null element stays null at
     * the same index, so the input [a, null, b] gives [a's DPObject, null, b's DPObject].
     */
    public static DPObject[] toDPObjectArray(WedSeckillConditionDataDTO[] wedSeckillConditionDataDTOArr) {
        if (wedSeckillConditionDataDTOArr == null || wedSeckillConditionDataDTOArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[wedSeckillConditionDataDTOArr.length];
        int length = wedSeckillConditionDataDTOArr.length;
        for (int i = 0; i < length; i++) {
            if (wedSeckillConditionDataDTOArr[i] != null) {
                dPObjectArr[i] = wedSeckillConditionDataDTOArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * Puts isPresent and all four fields into a fresh DPObject named after the class, under the
     * capitalised keys IsPresent, Param, Selected, Value and Name.
     */
    public DPObject toDPObject() {
        return new DPObject("WedSeckillConditionDataDTO").edit().putBoolean("IsPresent", this.isPresent).putString("Param", this.param).putInt("Selected", this.selected).putInt("Value", this.value).putString("Name", this.name).generate();
    }

    /**
     * Reads member hashes until one is zero or negative. skipAnyObject passes over unknown members
     * so the members after them still line up. A member missing from the stream leaves that field
     * with the value the instance already held.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 7259:
                        this.selected = unarchiver.readInt();
                        break;
                    case 11512:
                        this.param = unarchiver.readString();
                        break;
                    case 42424:
                        this.value = unarchiver.readInt();
                        break;
                    case 61071:
                        this.name = unarchiver.readString();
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
     * Each value is preceded by its tag so that createFromParcel can match the pairs in any order.
     * The trailing -1 is what ends the reader's loop; without it the reader would go on into
     * whatever follows in the parcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(11512);
        parcel.writeString(this.param);
        parcel.writeInt(7259);
        parcel.writeInt(this.selected);
        parcel.writeInt(42424);
        parcel.writeInt(this.value);
        parcel.writeInt(61071);
        parcel.writeString(this.name);
        parcel.writeInt(-1);
    }
}
