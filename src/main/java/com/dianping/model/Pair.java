/*
 * Models a named item with an id, a parent id and an integer type, plus the inherited isPresent
 * flag. decode fills it from an Unarchiver stream and CREATOR rebuilds it from a Parcel. Both
 * dispatch on the same hash16 member tags, and writeToParcel writes each tag before its value and
 * ends with -1. toDPObject and toDPObjectArray convert it into DPObject form.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Pair extends BasicModel {
    public static final DecodingFactory<Pair> DECODER = new DecodingFactory<Pair>() {
        public Pair[] createArray(int size) {
            return new Pair[size];
        }

        public Pair createInstance(int hash16) {
            // Any other type tag still yields an object, with isPresent false and empty fields.
            return hash16 == 55007 ? new Pair() : new Pair(false);
        }
    };
    public static final Parcelable.Creator<Pair> CREATOR;
    @SerializedName(value = "parentID")
    public String parentID;
    @SerializedName(value = "type")
    public int type;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "iD")
    public String iD;

    static {
        CREATOR = new Parcelable.Creator<Pair>() {
            public Pair createFromParcel(Parcel source) {
                com.dianping.model.Pair object = new com.dianping.model.Pair();
                // each field is preceded by its hash16 tag; -1 ends the list
                while (true) {
                    int hash16 = source.readInt();
                    if (hash16 == -1) {
                        break;
                    }

                    switch (hash16) {
                        case 882: {
                            // type is the one int member; every other case reads a string, so each
                            // tag must stay paired with the right read call.
                            object.type = source.readInt();
                            continue;
                        }
                        case 2331: {
                            object.iD = source.readString();
                            continue;
                        }
                        case 2633: {
                            object.isPresent = source.readInt() == 1;
                            continue;
                        }
                        case 47744: {
                            object.parentID = source.readString();
                            continue;
                        }
                        case 61071: {
                            // Without continue, control leaves the switch and the loop reads the
                            // next tag, the same as in the other cases.
                            object.name = source.readString();
                        }
                    }
                }

                return object;
            }

            public Pair[] newArray(int size) {
                return new Pair[size];
            }
        };
    }

    /**
     * Strings start empty and type starts at 0; only isPresent depends on the argument.
     */
    public Pair(boolean isPresent) {
        super();
        this.isPresent = isPresent;
        this.parentID = "";
        this.type = 0;
        this.name = "";
        this.iD = "";
    }

    /**
     * The int argument is not used.
     */
    public Pair(boolean isPresent, int flag) {
        super();
        this.isPresent = isPresent;
        this.parentID = "";
        this.type = 0;
        this.name = "";
        this.iD = "";
    }

    /**
     * createFromParcel uses this constructor, and DECODER uses it for a matching tag, so parsed
     * objects start as present.
     */
    public Pair() {
        super();
        this.isPresent = true;
        this.parentID = "";
        this.type = 0;
        this.name = "";
        this.iD = "";
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();
            if (hash16 <= 0) {
                // A tag of zero or below ends the members; skipAnyObject in the default branch
                // consumes the values of tags not listed.
                break;
            }

            switch (hash16) {
                case 882: {
                    this.type = unarchiver.readInt();
                    continue;
                }
                case 2331: {
                    this.iD = unarchiver.readString();
                    continue;
                }
                case 2633: {
                    this.isPresent = unarchiver.readBoolean();
                    continue;
                }
                case 47744: {
                    this.parentID = unarchiver.readString();
                    continue;
                }
                case 61071: {
                    this.name = unarchiver.readString();
                    continue;
                }
                default: {
                    unarchiver.skipAnyObject();
                }
            }
        }
    }

    public static DPObject[] toDPObjectArray(Pair[] array) {
        DPObject[] objects;
        // A null or empty array returns null. Entries keep their positions, and null entries stay
        // null.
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
        // Unlike the other models here, the presence flag goes under the lower-case key isPresent.
        // The other keys are capitalised, and the iD field is stored under ID.
        return new DPObject("Pair").edit().putBoolean("isPresent", this.isPresent).putString("ParentID",
                                                                                             this.parentID).putInt
            ("Type", this.type).putString("Name", this.name).putString("ID", this.iD).generate();
    }

    public void writeToParcel(Parcel out, int flags) {
        // Writes tag/value pairs, for example 882 followed by the type int. createFromParcel
        // matches each tag, so the write order need not follow its switch, but the closing -1 must
        // stay last.
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(47744);
        out.writeString(this.parentID);
        out.writeInt(882);
        out.writeInt(this.type);
        out.writeInt(61071);
        out.writeString(this.name);
        out.writeInt(2331);
        out.writeString(this.iD);
        out.writeInt(-1);
    }
}
