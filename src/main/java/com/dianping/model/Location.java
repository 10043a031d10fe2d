/*
 * Carries one located position and converts it between three forms. decode() fills the fields from
 * an archive stream, writeToParcel and CREATOR pass it through a Parcel as (tag, value) pairs, and
 * toJson from BasicModel exports it. The nested City is decoded through City.DECODER and parcelled
 * as a Parcelable of its own, loaded with SingleClassLoader. Parcel tags equal the archive member
 * hashes, so one number names each field in both forms. FMT is a shared formatter for coordinates.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The located position as the location service archives it: real coordinates (WGS-84), offset
 * coordinates (GCJ-02), accuracy in metres and the city it lies in. Its parcel form is a tagged
 * list ended by -1.
 */
public class Location extends BasicModel {

    /**
     * Formats a coordinate with six decimals and a dot, whatever the default locale.
     */
    public static final DecimalFormat FMT = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    /**
     * createInstance returns a Location for every type value and never null; an unexpected type
     * gives an object marked absent instead of failing.
     */
    public static final DecodingFactory<Location> DECODER = new DecodingFactory<Location>() {
        @Override
        public Location[] createArray(int size) {
            return new Location[size];
        }

        @Override
        public Location createInstance(int type) {
            // Type 30463 gives isPresent true and any other type gives isPresent false.
            return type == 30463 ? new Location() : new Location(false);
        }
    };

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // Starts with isPresent true and every number 0, so a field whose tag is missing from
            // the parcel keeps that default.
            Location object = new Location();
            int tag;
            // -1 marks the end of the field list
            while ((tag = in.readInt()) != -1) {
                // A tag not listed here consumes no value, so writeToParcel must write only tags
                // this switch knows, each followed by a value of the type its case reads, or later
                // reads fall out of step.
                switch (tag) {
                    case 2633:
                        object.isPresent = in.readInt() == 1;
                        break;
                    case 10622:
                        object.latitude = in.readDouble();
                        break;
                    case 11012:
                        object.longitude = in.readDouble();
                        break;
                    case 13688:
                        object.offsetLatitude = in.readDouble();
                        break;
                    case 15334:
                        object.offsetLongitude = in.readDouble();
                        break;
                    case 39378:
                        object.accuracy = in.readInt();
                        break;
                    case 3499:
                        // The loader resolves City by name for readParcelable; a null city written
                        // by writeParcelable comes back as null.
                        object.city = in.readParcelable(new SingleClassLoader(City.class));
                        break;
                }
            }
            return object;
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public double latitude;
    public double longitude;
    public double offsetLatitude;
    public double offsetLongitude;
    public int accuracy;
    public City city;

    public Location() {
        this.isPresent = true;
    }

    public Location(boolean isPresent) {
        this.isPresent = isPresent;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public double offsetLatitude() {
        return offsetLatitude;
    }

    public double offsetLongitude() {
        return offsetLongitude;
    }

    public int accuracy() {
        return accuracy;
    }

    /**
     * The city of the position, or null when the service gave none.
     */
    public City city() {
        return city;
    }

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        int hash;
        // Same member-list loop as City.decode: a hash of zero or below ends it, and unknown
        // members are skipped so later ones stay aligned.
        while ((hash = decoder.readMemberHash16()) > 0) {
            switch (hash) {
                case 2633:
                    isPresent = decoder.readBoolean();
                    break;
                case 10622:
                    latitude = decoder.readDouble();
                    break;
                case 11012:
                    longitude = decoder.readDouble();
                    break;
                case 13688:
                    offsetLatitude = decoder.readDouble();
                    break;
                case 15334:
                    offsetLongitude = decoder.readDouble();
                    break;
                case 39378:
                    accuracy = decoder.readInt();
                    break;
                case 3499:
                    // The nested object is built through City.DECODER, whose createInstance gives
                    // null for any type but its own.
                    city = decoder.readObject(City.DECODER);
                    break;
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field goes out as its tag and then its value; CREATOR matches on tags, so the order
        // here is free, but each tag must keep its value type and -1 must come last.
        out.writeInt(2633);
        // The boolean travels as 1 or 0, and CREATOR treats only 1 as true.
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(10622);
        out.writeDouble(latitude);
        out.writeInt(11012);
        out.writeDouble(longitude);
        out.writeInt(13688);
        out.writeDouble(offsetLatitude);
        out.writeInt(15334);
        out.writeDouble(offsetLongitude);
        out.writeInt(39378);
        out.writeInt(accuracy);
        out.writeInt(3499);
        out.writeParcelable(city, flags);
        out.writeInt(-1);
    }
}
