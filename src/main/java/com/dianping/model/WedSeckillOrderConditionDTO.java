/*
 * Holds a title string, a type string, an int multiParam and an array of
 * WedSeckillConditionDataDTO entries, and converts them, nested array included, between an archive
 * stream, an Android Parcel and a DPObject. decode passes the array to
 * WedSeckillConditionDataDTO.DECODER through readArray, the parcel path passes it to that class's
 * CREATOR through createTypedArray, and toDPObject uses that class's toDPObjectArray, so each
 * format recurses into the element type. WedSeckillOrdersPageDTO in turn holds an array of these
 * objects under searchNavs.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedSeckillOrderConditionDTO extends BasicModel {
    public static final DecodingFactory<WedSeckillOrderConditionDTO> DECODER = new DecodingFactory<WedSeckillOrderConditionDTO>() {
        public WedSeckillOrderConditionDTO[] createArray(int length) {
            return new WedSeckillOrderConditionDTO[length];
        }

        public WedSeckillOrderConditionDTO createInstance(int hash16) {
            // Only this hash gives a present instance; any other hash returns one with isPresent
            // false and every field at its default.
            if (hash16 == 24483) {
                return new WedSeckillOrderConditionDTO();
            }
            return new WedSeckillOrderConditionDTO(false);
        }
    };
    public static final Parcelable.Creator<WedSeckillOrderConditionDTO> CREATOR = new Parcelable.Creator<WedSeckillOrderConditionDTO>() {
        public WedSeckillOrderConditionDTO[] newArray(int size) {
            return new WedSeckillOrderConditionDTO[size];
        }

        // Loops over tag/value pairs until -1. For example, the stream 2633, 1, 14057, "A", -1
        // yields isPresent true and title "A", while the other fields keep their defaults,
        // including the zero-length data array.
        public WedSeckillOrderConditionDTO createFromParcel(Parcel parcel) {
            WedSeckillOrderConditionDTO wedSeckillOrderConditionDTO = new WedSeckillOrderConditionDTO();
            while (true) {
                int readInt = parcel.readInt();
                if (readInt != -1) {
                    switch (readInt) {
                        case 882:
                            wedSeckillOrderConditionDTO.type = parcel.readString();
                            break;
                        case 2633:
                            wedSeckillOrderConditionDTO.isPresent = parcel.readInt() == 1;
                            break;
                        case 14057:
                            wedSeckillOrderConditionDTO.title = parcel.readString();
                            break;
                        case 19077:
                            wedSeckillOrderConditionDTO.multiParam = parcel.readInt();
                            break;
                        case 25578:
                            // createTypedArray reads the length and elements that writeTypedArray
                            // wrote, building each element through
                            // WedSeckillConditionDataDTO.CREATOR. Each element's reader consumes
                            // that element's own tags up to its own -1 before control returns to
                            // this loop.
                            wedSeckillOrderConditionDTO.data = parcel.createTypedArray(WedSeckillConditionDataDTO.CREATOR);
                            break;
                        // Unlisted tags consume no value; the loop depends on writeToParcel
                        // writing only the five tags handled above.
                        default:
                            break;
                    }
                } else {
                    return wedSeckillOrderConditionDTO;
                }
            }
        }
    };

    @SerializedName("type")
    public String type;

    /**
     * Starts as a zero-length array rather than null, so right after construction it can be
     * iterated without a null check.
     */
    @SerializedName("data")
    public WedSeckillConditionDataDTO[] data;

    @SerializedName("title")
    public String title;
    @SerializedName("multiParam")
    public int multiParam;

    /**
     * Defaults: isPresent true, empty type and title, multiParam 0 and a zero-length data array.
     */
    public WedSeckillOrderConditionDTO() {
        this.isPresent = true;
        this.multiParam = 0;
        this.type = "";
        this.data = new WedSeckillConditionDataDTO[0];
        this.title = "";
    }

    /**
     * Same defaults with a caller-chosen isPresent; DECODER calls it with false for a hash that
     * does not match.
     */
    public WedSeckillOrderConditionDTO(boolean isPresent) {
        this.isPresent = isPresent;
        this.multiParam = 0;
        this.type = "";
        this.data = new WedSeckillConditionDataDTO[0];
        this.title = "";
    }

    /**
     * Produces the same state as the one-argument constructor.
     */
    public WedSeckillOrderConditionDTO(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.multiParam = 0;
        this.type = "";
        this.data = new WedSeckillConditionDataDTO[0];
        this.title = "";
    }

    /**
     * Returns null for a null or zero-length input; null entries become null entries at the same
     * position.
     */
    public static DPObject[] toDPObjectArray(WedSeckillOrderConditionDTO[] wedSeckillOrderConditionDTOArr) {
        if (wedSeckillOrderConditionDTOArr == null || wedSeckillOrderConditionDTOArr.length <= 0) {
            return null;
        }
        DPObject[] dPObjectArr = new DPObject[wedSeckillOrderConditionDTOArr.length];
        int length = wedSeckillOrderConditionDTOArr.length;
        for (int i = 0; i < length; i++) {
            if (wedSeckillOrderConditionDTOArr[i] != null) {
                dPObjectArr[i] = wedSeckillOrderConditionDTOArr[i].toDPObject();
            } else {
                dPObjectArr[i] = null;
            }
        }
        return dPObjectArr;
    }

    /**
     * data passes through WedSeckillConditionDataDTO.toDPObjectArray, so the default zero-length
     * array is stored under Data as null, not as an empty array.
     */
    public DPObject toDPObject() {
        return new DPObject("WedSeckillOrderConditionDTO").edit().putBoolean("IsPresent", this.isPresent).putInt("MultiParam", this.multiParam).putString("Type", this.type).putArray("Data", WedSeckillConditionDataDTO.toDPObjectArray(this.data)).putString("Title", this.title).generate();
    }

    /**
     * Stops at the first member hash that is zero or negative. The data member is read as an array
     * whose elements WedSeckillConditionDataDTO.DECODER builds and decodes, and unrecognised
     * members are skipped so later members still line up.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 882:
                        this.type = unarchiver.readString();
                        break;
                    case 2633:
                        this.isPresent = unarchiver.readBoolean();
                        break;
                    case 14057:
                        this.title = unarchiver.readString();
                        break;
                    case 19077:
                        this.multiParam = unarchiver.readInt();
                        break;
                    case 25578:
                        this.data = unarchiver.readArray(WedSeckillConditionDataDTO.DECODER);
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
     * Writes each tag just before its value and writes -1 last. data goes out through
     * writeTypedArray with the same flags, and createFromParcel reads it back with
     * createTypedArray, so both calls must stay paired under tag 25578.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(2633);
        parcel.writeInt(this.isPresent ? 1 : 0);
        parcel.writeInt(19077);
        parcel.writeInt(this.multiParam);
        parcel.writeInt(882);
        parcel.writeString(this.type);
        parcel.writeInt(25578);
        parcel.writeTypedArray(this.data, flags);
        parcel.writeInt(14057);
        parcel.writeString(this.title);
        parcel.writeInt(-1);
    }
}
