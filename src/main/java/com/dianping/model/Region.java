/*
 * Holds one region's data (names, parent, coordinates, counts, type, search key and a presence
 * flag) and converts it among four forms: an Unarchiver stream decoded by member hash, an Android
 * Parcel, a DPObject, and JSON via Gson. Unlike ReducerDisplayDo, the parcel form tags each value
 * with the same int hash that decode matches on and ends with -1, so the parcel constructor
 * accepts values in any order. The public constructors preset every field, so decode on a fresh
 * instance leaves absent members at those values.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 区域对象
 * 
 */
public class Region implements Parcelable, Decoding {

    public static final DecodingFactory<Region> DECODER = new DecodingFactory<Region>() {

        public Region[] createArray(int size) {
            return new Region[size];
        }

        public Region createInstance(int what) {
            // Hash 33465 gives an instance with isPresent true; any other hash still yields an
            // instance, with isPresent false and the other fields at their defaults, where the
            // other factories here return null.
            return what == 33465 ? new Region() : new Region(false);
        }
    };

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {

        public Region[] newArray(int size) {
            return new Region[size];
        }

        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }
    };

    /**
     * These Gson keys differ from the DPObject keys used in toDPObject; for example, the id is
     * "iD" in JSON but "ID" in the DPObject.
     */
    @SerializedName("isPresent")
    public boolean isPresent;

    @SerializedName("regionType")
    public int regionType;

    @SerializedName("count")
    public int count;

    @SerializedName("parentEnName")
    public String parentEnName;

    @SerializedName("enName")
    public String enName;

    @SerializedName("firstChar")
    public int firstChar;

    @SerializedName("lng")
    public double lng;

    @SerializedName("lat")
    public double lat;

    @SerializedName("parentID")
    public int parentID;

    @SerializedName("name")
    public String name;

    @SerializedName("iD")
    public int iD;
    /** 用于区域搜索 */
    @SerializedName("regionSearchKey")
    public String regionSearchKey;


    /**
     * <p>
     * Decodes the fields from the {@link Unarchiver} until it reads a non-positive member hash.
     * Unknown members are skipped.
     * </p>
     *
     * @param decoder the source of the fields
     * @throws ArchiveException
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        int what;
        // Reads member hashes until one is zero or below; each known hash sets one field, in
        // whatever order the members arrive, and unknown members are skipped whole so the stream
        // stays aligned.
        while ((what = decoder.readMemberHash16()) > 0) {
            switch (what) {
                case 27715: {
                    regionType = decoder.readInt();
                    break;
                }
                case 25355: {
                    count = decoder.readInt();
                    break;
                }
                case 4315: {
                    parentEnName = decoder.readString();
                    break;
                }
                case 4357: {
                    enName = decoder.readString();
                    break;
                }
                case 23902: {
                    firstChar = decoder.readInt();
                    break;
                }
                case 11012: {
                    lng = decoder.readDouble();
                    break;
                }
                case 10622: {
                    lat = decoder.readDouble();
                    break;
                }
                case 47744: {
                    parentID = decoder.readInt();
                    break;
                }
                case 61071: {
                    name = decoder.readString();
                    break;
                }
                case 2331: {
                    iD = decoder.readInt();
                    break;
                }
                case 2633: {
                    isPresent = decoder.readBoolean();
                    break;
                }
                case 10599: {
                    regionSearchKey = decoder.readString();
                    break;
                }
                default: {
                    decoder.skipAnyObject();
                    break;
                }
            }
        }
    }

    /**
     * <p>
     * Writes the fields into the parcel as hash/value pairs, terminated by -1.
     * </p>
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is preceded by its member hash, so for a region with iD 5 the pair written
        // below is 2331 then 5. The int -1 at the end tells the reader to stop, and a new field
        // needs both a pair here and a case in the parcel constructor.
        dest.writeInt(2633);
        // Booleans travel as ints: 1 for true, 0 for false.
        dest.writeInt(isPresent ? 1 : 0);

        dest.writeInt(27715);
        dest.writeInt(regionType);

        dest.writeInt(25355);
        dest.writeInt(count);

        dest.writeInt(4315);
        dest.writeString(parentEnName);

        dest.writeInt(4357);
        dest.writeString(enName);

        dest.writeInt(23902);
        dest.writeInt(firstChar);

        dest.writeInt(11012);
        dest.writeDouble(lng);

        dest.writeInt(10622);
        dest.writeDouble(lat);

        dest.writeInt(47744);
        dest.writeInt(parentID);

        dest.writeInt(61071);
        dest.writeString(name);

        dest.writeInt(2331);
        dest.writeInt(iD);

        dest.writeInt(10599);
        dest.writeString(regionSearchKey);

        // This terminator must come last, since the parcel constructor loops until it reads -1.
        dest.writeInt(-1);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     * Constructor of {@link Region}.<br />
     * Restores the fields from hash/value pairs in a parcel until -1 is read.
     * </p>
     */
    private Region(Parcel source) {
        // Loops over tag/value pairs until it reads -1. This constructor does not preset fields,
        // so a field whose tag is absent keeps the Java default (null, 0 or false) rather than the
        // empty strings the public constructors set.
        while (true) {
            int what = source.readInt();
            if (what == -1) {
                break;
            }
            // Each case must read exactly the type that writeToParcel wrote for that tag, because
            // reading an int where a double was written shifts every following pair.
            switch (what) {
                case 27715:
                    regionType = source.readInt();
                    break;
                case 25355:
                    count = source.readInt();
                    break;
                case 4315:
                    parentEnName = source.readString();
                    break;
                case 4357:
                    enName = source.readString();
                    break;
                case 23902:
                    firstChar = source.readInt();
                    break;
                case 11012:
                    lng = source.readDouble();
                    break;
                case 10622:
                    lat = source.readDouble();
                    break;
                case 47744:
                    parentID = source.readInt();
                    break;
                case 61071:
                    name = source.readString();
                    break;
                case 2331:
                    iD = source.readInt();
                    break;
                case 10599:
                    regionSearchKey = source.readString();
                    break;
                case 2633:
                    // Only the int 1 counts as true; 0 or any other value gives false.
                    isPresent = source.readInt() == 1;
                    break;
                // A tag with no case reads no value here, so every tag writeToParcel emits needs a
                // case above.
                default:
                    break;
            }
        }
    }

    /**
     * <p>
     * Creates array of {@code com.dianping.archive.DPObject} instances by array of this class.
     * </p>
     *
     * @param instances, array of instance of this class.
     * @return array of {@code com.dianping.archive.DPObject} instances, or null for a null or empty array.
     *
     * @see com.dianping.archive.DPObject
     */
    public static DPObject[] toDPObjectArray(Region[] instances) {
        DPObject[] result = null;
        // A null or empty input gives null, not an empty array; null elements stay null at the
        // same index, so [a, null] becomes [a.toDPObject(), null].
        if (instances != null && instances.length > 0) {
            result = new DPObject[instances.length];
            for (int i = 0, size = instances.length; i < size; i++) {
                if (instances[i] != null) {
                    result[i] = instances[i].toDPObject();
                } else {
                    result[i] = null;
                }
            }
        }
        return result;
    }

    /**
     * <p>
     * Creates {@code com.dianping.archive.DPObject} instance by this class object.
     * </p>
     *
     * @return {@code com.dianping.archive.DPObject} instance.
     *
     * @see com.dianping.archive.DPObject
     */
    public DPObject toDPObject() {
        // Builds a DPObject typed "Region" whose keys are the field names with a capital first
        // letter, except that iD is stored under "ID".
        return new DPObject("Region")
                .edit()
                .putBoolean("IsPresent", isPresent)
                .putInt("RegionType", regionType)
                .putInt("Count", count)
                .putString("ParentEnName", parentEnName)
                .putString("EnName", enName)
                .putInt("FirstChar", firstChar)
                .putDouble("Lng", lng)
                .putDouble("Lat", lat)
                .putInt("ParentID", parentID)
                .putString("Name", name)
                .putInt("ID", iD)
                .putString("RegionSearchKey", regionSearchKey)
                .generate();
    }

    public String toJson() {
        // Gson serialises the instance fields under their @SerializedName keys; the static DECODER
        // and CREATOR are left out because Gson skips static fields, and with default settings
        // null strings are omitted.
        Gson gs = new Gson();
        return gs.toJson(this);
    }

    /**
     * <p>
     * Constructor of {@link Region}.<br />
     * Set default value for member in this class.
     * </p>
     */
    public Region() {
        // Strings start as empty rather than null and numbers as zero; isPresent starts true,
        // which is the state DECODER produces for hash 33465.
        this.isPresent = true;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0;
        this.lat = 0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }

    /**
     * <p>
     * Constructor of {@link Region}.<br />
     * Set value by parameters passed into.
     * </p>
     */
    public Region(boolean isPresent) {
        // Same defaults as the no-arg constructor except the caller's isPresent; DECODER calls
        // this with false for any type hash other than 33465.
        this.isPresent = isPresent;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0;
        this.lat = 0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }

    /**
     * <p>
     * Constructor of {@link Region}.<br />
     * The depth argument is not used.
     * </p>
     */
    public Region(boolean isPresent, int deep) {
        this.isPresent = isPresent;
        this.regionType = 0;
        this.count = 0;
        this.parentEnName = "";
        this.enName = "";
        this.firstChar = 0;
        this.lng = 0;
        this.lat = 0;
        this.parentID = 0;
        this.name = "";
        this.iD = 0;
        this.regionSearchKey = "";
    }

}
