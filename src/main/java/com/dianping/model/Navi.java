/*
 * Describes an entry that can nest child entries in subs, each holding display strings, ids,
 * counts and selection flags, plus the isPresent flag inherited from BasicModel. decode fills it
 * from an Unarchiver stream and reads subs recursively with the same DECODER. For a Parcel it uses
 * a tagged format: writeToParcel emits each field as a key int followed by its value and ends with
 * -1. ParcelCreator reads those pairs until it meets the -1, so the pairs may come in any order.
 * toDPObject converts the object and its subs into a DPObject tree under capitalized keys.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class Navi extends BasicModel {
    public static final DecodingFactory<Navi> DECODER = new DecodingFactory<Navi>() {
        public Navi[] createArray(int size) {
            return new Navi[size];
        }

        public Navi createInstance(int type) {
            // Unlike the other models, a non-matching type code still returns an object. Code
            // 61410 gives the no-arg constructor with isPresent true, and any other code gives
            // Navi(false), whose isPresent is false.
            return type == 61410 ? new Navi() : new Navi(false);
        }
    };
    public static final Creator<Navi> CREATOR = new ParcelCreator();
    @SerializedName("color")
    public String color;
    @SerializedName("count")
    public int count;
    @SerializedName("enName")
    public String enName;
    @SerializedName("extraId")
    public int extraId;
    @SerializedName("highLight")
    public boolean highLight;
    @SerializedName("icon")
    public String icon;
    @SerializedName("iD")
    public int iD;
    @SerializedName("link")
    public String link;
    @SerializedName("name")
    public String name;
    @SerializedName("selectable")
    public boolean selectable;
    @SerializedName("selected")
    public boolean selected;
    @SerializedName("subLayout")
    public int subLayout;
    @SerializedName("subs")
    public Navi[] subs;
    @SerializedName("type")
    public int type;
    @SerializedName("typeExtra")
    public String typeExtra;

    static class ParcelCreator implements Creator<Navi> {
        ParcelCreator() {
        }

        // Reads tagged fields until the -1 terminator written by writeToParcel.
        public Navi createFromParcel(Parcel source) {
            // Starts from the no-arg constructor, so any field whose tag is absent keeps its
            // default: an empty string, 0, false or an empty subs array. isPresent stays true
            // unless tag 2633 says otherwise.
            Navi object = new Navi();
            while (true) {
                int member = source.readInt();
                if (member == -1) {
                    return object;
                }
                switch (member) {
                    case 882:
                        object.type = source.readInt();
                        break;
                    case 2331:
                        object.iD = source.readInt();
                        break;
                    case 2633:
                        // Booleans travel as ints and only exactly 1 means true, so 0 or any other
                        // value reads as false.
                        object.isPresent = source.readInt() == 1;
                        break;
                    case 4357:
                        object.enName = source.readString();
                        break;
                    case 7259:
                        object.selected = source.readInt() == 1;
                        break;
                    case 9278:
                        object.link = source.readString();
                        break;
                    case 15404:
                        object.typeExtra = source.readString();
                        break;
                    case 15527:
                        object.color = source.readString();
                        break;
                    case 17942:
                        object.subLayout = source.readInt();
                        break;
                    case 25355:
                        object.count = source.readInt();
                        break;
                    case 25664:
                        object.extraId = source.readInt();
                        break;
                    case 32372:
                        // Recursive: each child Navi is rebuilt through this same CREATOR, which
                        // consumes the child's own tagged fields and its -1 terminator.
                        object.subs = source.createTypedArray(Navi.CREATOR);
                        break;
                    case 45243:
                        object.icon = source.readString();
                        break;
                    case 56405:
                        object.selectable = source.readInt() == 1;
                        break;
                    case 61071:
                        object.name = source.readString();
                        break;
                    case 61792:
                        object.highLight = source.readInt() == 1;
                        break;
                    default:
                        break;
                }
            }
        }

        public Navi[] newArray(int size) {
            return new Navi[size];
        }
    }

    /**
     * Uses the same key/value loop as the other models and ends at a key of zero or less, skipping
     * the values of unknown keys. Its keys are the same numbers ParcelCreator uses as tags.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int member = unarchiver.readMemberHash16();
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 882:
                    this.type = unarchiver.readInt();
                    break;
                case 2331:
                    this.iD = unarchiver.readInt();
                    break;
                case 2633:
                    this.isPresent = unarchiver.readBoolean();
                    break;
                case 4357:
                    this.enName = unarchiver.readString();
                    break;
                case 7259:
                    this.selected = unarchiver.readBoolean();
                    break;
                case 9278:
                    this.link = unarchiver.readString();
                    break;
                case 15404:
                    this.typeExtra = unarchiver.readString();
                    break;
                case 15527:
                    this.color = unarchiver.readString();
                    break;
                case 17942:
                    this.subLayout = unarchiver.readInt();
                    break;
                case 25355:
                    this.count = unarchiver.readInt();
                    break;
                case 25664:
                    this.extraId = unarchiver.readInt();
                    break;
                case 32372:
                    // Child entries are decoded recursively with this class's own DECODER.
                    this.subs = unarchiver.readArray(DECODER);
                    break;
                case 45243:
                    this.icon = unarchiver.readString();
                    break;
                case 56405:
                    this.selectable = unarchiver.readBoolean();
                    break;
                case 61071:
                    this.name = unarchiver.readString();
                    break;
                case 61792:
                    this.highLight = unarchiver.readBoolean();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    /**
     * Each field is preceded by its tag int, the same number that decode and ParcelCreator switch
     * on. The reader does not care about the order of the pairs, but every value must directly
     * follow its own tag. The final -1 is required, because createFromParcel keeps looping until
     * it reads it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // i carries highLight as an int: it starts at 1 and drops to 0 below when highLight is
        // false, so true is written as 1.
        int i = 1;
        dest.writeInt(2633);
        dest.writeInt(this.isPresent ? 1 : 0);
        dest.writeInt(15404);
        dest.writeString(this.typeExtra);
        dest.writeInt(9278);
        dest.writeString(this.link);
        dest.writeInt(882);
        dest.writeInt(this.type);
        dest.writeInt(25664);
        dest.writeInt(this.extraId);
        dest.writeInt(17942);
        dest.writeInt(this.subLayout);
        dest.writeInt(45243);
        dest.writeString(this.icon);
        dest.writeInt(15527);
        dest.writeString(this.color);
        dest.writeInt(32372);
        dest.writeTypedArray(this.subs, flags);
        dest.writeInt(2331);
        dest.writeInt(this.iD);
        dest.writeInt(61071);
        dest.writeString(this.name);
        dest.writeInt(4357);
        dest.writeString(this.enName);
        dest.writeInt(56405);
        dest.writeInt(this.selectable ? 1 : 0);
        dest.writeInt(7259);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(25355);
        dest.writeInt(this.count);
        dest.writeInt(61792);
        if (!this.highLight) {
            i = 0;
        }
        dest.writeInt(i);
        // This is the terminator that ParcelCreator stops on.
        dest.writeInt(-1);
    }

    /**
     * Returns null for a null or zero-length array. A default Navi, whose subs is an empty array,
     * therefore gets a null Subs entry rather than an empty array. Null elements stay null at the
     * same index, and the rest convert through toDPObject, which recurses into their own subs.
     */
    public static DPObject[] toDPObjectArray(Navi[] array) {
        int i = 0;
        if (array == null || array.length <= 0) {
            return null;
        }
        DPObject[] dpObjectArray = new DPObject[array.length];
        int length = array.length;
        while (i < length) {
            if (array[i] != null) {
                dpObjectArray[i] = array[i].toDPObject();
            } else {
                dpObjectArray[i] = null;
            }
            i++;
        }
        return dpObjectArray;
    }

    public DPObject toDPObject() {
        // Keys use capitalized names such as "TypeExtra", "ID" and "HighLight", except
        // "isPresent". Code reading this DPObject must use these spellings, not the SerializedName
        // ones.
        return new DPObject("Navi").edit().putBoolean("isPresent", this.isPresent).putString("TypeExtra", this.typeExtra).putString("Link", this.link).putInt("Type", this.type).putInt("ExtraId", this.extraId).putInt("SubLayout", this.subLayout).putString("Icon", this.icon).putString("Color", this.color).putArray("Subs", toDPObjectArray(this.subs)).putInt("ID", this.iD).putString("Name", this.name).putString("EnName", this.enName).putBoolean("Selectable", this.selectable).putBoolean("Selected", this.selected).putInt("Count", this.count).putBoolean("HighLight", this.highLight).generate();
    }

    /**
     * The defaults avoid nulls: strings start empty and subs starts as a zero-length array.
     */
    public Navi() {
        this.isPresent = true;
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.iD = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
    }

    public Navi(boolean isPresent) {
        this.isPresent = isPresent;
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.iD = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
    }

    public Navi(boolean isPresent, int babelInitDepth) {
        int nextDepth = babelInitDepth + 1;
        this.isPresent = isPresent;
        this.typeExtra = "";
        this.link = "";
        this.type = 0;
        this.extraId = 0;
        this.subLayout = 0;
        this.icon = "";
        this.color = "";
        this.subs = new Navi[0];
        this.iD = 0;
        this.name = "";
        this.enName = "";
        this.selectable = false;
        this.selected = false;
        this.count = 0;
        this.highLight = false;
    }
}
