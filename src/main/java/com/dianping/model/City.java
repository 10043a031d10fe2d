/*
 * Holds one city record and moves it between two forms. decode() fills the public fields from an
 * archive stream by matching each member's hash. writeToParcel and the private Parcel constructor
 * copy the same seven fields in a fixed positional order. DECODER and CREATOR are the factories
 * the archive reader and Android use to build single instances and arrays. The accessors only read
 * the public fields, which callers may also set directly.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * A city: id, name, area code, centre coordinates, the first letter of its name for the index,
 * and its flag bits.
 */
public class City implements Parcelable, Decoding {

    /**
     * Archive factory: createArray sizes arrays for lists of cities, and createInstance is asked
     * with the type hash read from the stream.
     */
    public static final DecodingFactory<City> DECODER = new DecodingFactory<City>() {
        @Override
        public City[] createArray(int size) {
            return new City[size];
        }

        @Override
        public City createInstance(int type) {
            // Only type hash 3499 yields a City; any other hash returns null.
            return type == 3499 ? new City() : null;
        }
    };

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int id;
    public String name;
    public String areaCode;
    public double latitude;
    public double longitude;
    public char firstChar;
    public int flag;

    public City() {
    }

    public City(int id, String name, String areaCode, double latitude, double longitude, char firstChar, int flag) {
        this.id = id;
        this.name = name;
        this.areaCode = areaCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.firstChar = firstChar;
        this.flag = flag;
    }

    /**
     * Reads by position, with no tags or end marker, so adding, removing or reordering a field
     * must change writeToParcel and this constructor together; firstChar travels as an int and is
     * narrowed back to char.
     */
    private City(Parcel in) {
        // Same order as writeToParcel.
        this(in.readInt(), in.readString(), in.readString(), in.readDouble(), in.readDouble(),
                (char) in.readInt(), in.readInt());
    }

    public int id() {
        return id;
    }

    public String name() {
        return name;
    }

    /**
     * The first letter of the city's pinyin, as the city list's alphabet bar shows it.
     */
    public String firstChar() {
        // Always gives a one-character String; a City whose firstChar was never set gives the
        // string of char 0.
        return String.valueOf(firstChar);
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int hash;
        // A member hash of zero or below ends the member list.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            // Each known hash reads exactly one value of its type, and skipAnyObject consumes
            // unknown members whole so later members stay in step. A field whose member is absent
            // keeps its current value, so a fresh City keeps 0, null or char 0 there.
            switch (hash) {
                case 2331:
                    id = unarchiver.readInt();
                    break;
                case 61071:
                    name = unarchiver.readString();
                    break;
                case 59577:
                    areaCode = unarchiver.readString();
                    break;
                case 10622:
                    latitude = unarchiver.readDouble();
                    break;
                case 11012:
                    longitude = unarchiver.readDouble();
                    break;
                case 23902:
                    // The cast keeps the low 16 bits of the int, so 65 becomes 'A'.
                    firstChar = (char) unarchiver.readInt();
                    break;
                case 29613:
                    flag = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(areaCode);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        // The char widens to an int here, matching the readInt and cast in the Parcel constructor.
        out.writeInt(firstChar);
        out.writeInt(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
