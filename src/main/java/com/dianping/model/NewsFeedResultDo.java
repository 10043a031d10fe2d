/*
 * Carries a success flag and a result message, plus the isPresent flag inherited from BasicModel.
 * decode fills it from an Unarchiver stream, CREATOR rebuilds it from a Parcel, and toDPObject
 * converts it to a DPObject. decode and the Parcel path key on the same hash16 member tags.
 * writeToParcel emits those tags, so createFromParcel can read fields in any order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class NewsFeedResultDo extends BasicModel {
    public static final DecodingFactory<NewsFeedResultDo> DECODER = new DecodingFactory<NewsFeedResultDo>() {
        public NewsFeedResultDo[] createArray(int size) {
            return new NewsFeedResultDo[size];
        }

        public NewsFeedResultDo createInstance(int hash16) {
            // A matching type tag gives a normal object with isPresent true. Any other tag still
            // yields an object, but with isPresent false and default field values, so callers test
            // presence instead of checking for null.
            return hash16 == 57993 ? new NewsFeedResultDo() : new NewsFeedResultDo(false);
        }
    };
    public static final Parcelable.Creator<NewsFeedResultDo> CREATOR;
    @SerializedName(value = "resultMsg")
    public String resultMsg;
    @SerializedName(value = "success")
    public boolean success;

    static {
        CREATOR = new Parcelable.Creator<NewsFeedResultDo>() {
            public NewsFeedResultDo createFromParcel(Parcel source) {
                com.dianping.model.NewsFeedResultDo object = new com.dianping.model.NewsFeedResultDo();
                // each field is preceded by its hash16 tag; -1 ends the list
                while (true) {
                    int hash16 = source.readInt();
                    if (hash16 == -1) {
                        break;
                    }

                    switch (hash16) {
                        case 1455: {
                            object.resultMsg = source.readString();
                            continue;
                        }
                        case 2633: {
                            // Booleans travel as ints, and only 1 counts as true.
                            object.isPresent = source.readInt() == 1;
                            continue;
                        }
                        case 53430: {
                            // This last case has no continue, but falling out of the switch also
                            // loops back to read the next tag.
                            object.success = source.readInt() == 1;
                        }
                    }
                }

                return object;
            }

            public NewsFeedResultDo[] newArray(int size) {
                return new NewsFeedResultDo[size];
            }
        };
    }

    /**
     * Builds an empty object whose presence is set by the caller; success starts false and
     * resultMsg empty rather than null.
     */
    public NewsFeedResultDo(boolean isPresent) {
        super();
        this.isPresent = isPresent;
        this.success = false;
        this.resultMsg = "";
    }

    /**
     * The int argument is not used; this builds the same object as the single-argument
     * constructor.
     */
    public NewsFeedResultDo(boolean isPresent, int flag) {
        super();
        this.isPresent = isPresent;
        this.success = false;
        this.resultMsg = "";
    }

    public NewsFeedResultDo() {
        super();
        this.isPresent = true;
        this.success = false;
        this.resultMsg = "";
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            // Unlike the Parcel path, which stops only on -1, the Unarchiver ends the list at any
            // tag of zero or below. Unknown tags are skipped in the default branch.
            if (hash16 <= 0) {
                break;
            }

            switch (hash16) {
                case 1455: {
                    this.resultMsg = unarchiver.readString();
                    continue;
                }
                case 2633: {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 53430: {
                    this.success = unarchiver.readBoolean();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(NewsFeedResultDo[] array) {
        DPObject[] objects;
        // A null or empty input gives null, not an empty array. Null elements stay null in place,
        // so [a, null, b] becomes [dpA, null, dpB].
        if (array != null && array.length > 0) {
            objects = new DPObject[array.length];
            int i = 0;
            int length = array.length;

            while (i < length) {
                if (array[i] != null) {
                    objects[i] = array[i].toDPObject();
                } else {
                    objects[i] = null;
                }

                ++i;
            }
        } else {
            objects = null;
        }

        return objects;
    }

    public DPObject toDPObject() {
        // Keys here are names rather than hash16 tags, and the presence flag goes under IsPresent.
        return new DPObject("NewsFeedResultDo").edit().putBoolean("IsPresent", this.isPresent)
            .putBoolean("success", this.success).putString("resultMsg", this.resultMsg).generate();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Fields are written as tag/value pairs in an order that differs from the reader's switch.
        // This works because the reader dispatches on the tag. The trailing -1 must stay last.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(53430);
        int successValue = this.success ? 1 : 0;

        out.writeInt(successValue);
        out.writeInt(1455);
        out.writeString(this.resultMsg);
        out.writeInt(-1);
    }
}
