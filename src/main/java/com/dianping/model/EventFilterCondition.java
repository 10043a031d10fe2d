/*
 * Holds a filter condition of status and shop option lists, each a Pair array, plus the inherited
 * isPresent flag. decode fills it from an Unarchiver stream keyed by member hashes, writeToParcel
 * and CREATOR exchange it through an Android Parcel as key-value entries ended by -1, and
 * toDPObject rebuilds it as a named DPObject. decode, writeToParcel and CREATOR share the same
 * three keys, so a field added to one must be added to all three.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class EventFilterCondition extends BasicModel {

    /**
     * A token of 7739 gives a normal instance with isPresent true; any other token gives an
     * instance with isPresent false instead of null, so a mismatched token still yields an object
     * that is marked absent.
     */
    public static final DecodingFactory<EventFilterCondition> DECODER = new DecodingFactory<EventFilterCondition>() {
        public EventFilterCondition[] createArray(int size) {
            return (new EventFilterCondition[size]);
        }

        public EventFilterCondition createInstance(int token) {
            if (token == 7739) {
                return new EventFilterCondition();
            } else {
                return new EventFilterCondition(false);
            }
        }
    };

    public static final Parcelable.Creator<EventFilterCondition> CREATOR = new Parcelable.Creator<EventFilterCondition>() {
        public EventFilterCondition[] newArray(int size) {
            return (new EventFilterCondition[size]);
        }

        // Reads the layout writeToParcel produces: an int key, then that field's value, repeated
        // until the -1 end marker. The object starts from the no-argument constructor, so a key
        // absent from the parcel leaves that field at its default, such as an empty shops array.
        public EventFilterCondition createFromParcel(Parcel source) {
            EventFilterCondition parcelable = new EventFilterCondition();
            while (true) {
                int key = source.readInt();
                if (key == -1) {
                    break;
                }
                switch (key) {
                    case 2633: {
                        parcelable.isPresent = source.readInt() == 1;
                        break;
                    }
                    case 24116: {
                        parcelable.statuses = source.createTypedArray(Pair.CREATOR);
                        break;
                    }
                    case 37087: {
                        parcelable.shops = source.createTypedArray(Pair.CREATOR);
                        break;
                    }
                    default:
                        break;
                }
            }
            return parcelable;
        }
    };
    /**
     * 状态列表
     */
    @SerializedName("statuses")
    public Pair[] statuses;

    /**
     * 商铺列表
     */
    @SerializedName("shops")
    public Pair[] shops;

    /**
     * Loops until readMemberHash16 returns zero or less. Each known hash sets one field, and
     * skipAnyObject consumes the value of any other hash so that the next read lands on the
     * following key.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 2633: {
                    this.isPresent = decoder.readBoolean();
                    break;
                }
                case 24116: {
                    this.statuses = decoder.readArray(Pair.DECODER);
                    break;
                }
                case 37087: {
                    this.shops = decoder.readArray(Pair.DECODER);
                    break;
                }
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Each value follows its key, using the same keys CREATOR switches on, and -1 closes the entry
     * list. A null array is still written, because writeTypedArray records it with length -1.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt((isPresent) ? 1 : 0);
        out.writeInt(24116);
        out.writeTypedArray(statuses, flags);
        out.writeInt(37087);
        out.writeTypedArray(shops, flags);
        out.writeInt(-1);
    }

    /**
     * Converts element by element, keeping positions and null slots, so [a, null] becomes [a as
     * DPObject, null]; a null or empty input yields null rather than an empty array.
     */
    public static DPObject[] toDPObjectArray(EventFilterCondition[] array) {
        DPObject[] doArray;
        if ((array != null) && (array.length > 0)) {
            doArray = new DPObject[array.length];
            int index = array.length;
            int i = 0;
            while (i < index) {
                if (array[i] != null) {
                    doArray[i] = array[i].toDPObject();
                } else {
                    doArray[i] = null;
                }
                i++;
            }
        } else {
            doArray = null;
        }
        return doArray;
    }

    /**
     * Uses the keys IsPresent, Statuses and Shops; each Pair array is converted through
     * Pair.toDPObjectArray.
     */
    public DPObject toDPObject() {
        return new DPObject("EventFilterCondition")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putArray("Statuses", Pair.toDPObjectArray(statuses))
                .putArray("Shops", Pair.toDPObjectArray(shops))
                .generate();
    }

    /**
     * Marks the object present and starts both lists as empty arrays, not null.
     */
    public EventFilterCondition() {
        isPresent = true;
        statuses = new Pair[0];
        shops = new Pair[0];
    }

    public EventFilterCondition(boolean isPresent) {
        this.isPresent = isPresent;
        statuses = new Pair[0];
        shops = new Pair[0];
    }

    /**
     * Sets the same defaults as the one-argument constructor; the depth argument affects no field.
     */
    public EventFilterCondition(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        statuses = new Pair[0];
        shops = new Pair[0];
    }
}
