/*
 * Holds one recommended-artisan entry: int ids for the artisan and a sku, int counts of received
 * orders and works, and strings for avatar, name, detail URL and service price. Instances come
 * either from decode, which is driven by 16-bit member hashes in an archive stream, or from the
 * Parcel constructor, which reads the eight fields in the order writeToParcel writes them.
 * RecommendArtisanList decodes and parcels arrays of this type through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class RecommendArtisan implements Parcelable, Decoding {

    public static final DecodingFactory<RecommendArtisan> DECODER = new DecodingFactory<RecommendArtisan>() {
        @Override
        public RecommendArtisan[] createArray(int len) {
            return new RecommendArtisan[len];
        }

        @Override
        public RecommendArtisan createInstance(int type) {
            // Only type id 49844 yields an instance; every other id gives null.
            if (type == 49844) {
                return new RecommendArtisan();
            }
            return null;
        }
    };

    public java.lang.String artisanDetailUrl;
    public int skuId;
    public int artisanId;
    public int receiveOrderCount;
    public java.lang.String avatar;
    public java.lang.String artisanName;
    public java.lang.String servicePrice;
    public int worksCount;

    public void decode(Unarchiver decoder) throws ArchiveException {
        int type;
        // Loops until the hash is zero or below; members absent from the stream leave ints at zero
        // and strings null.
        while((type = decoder.readMemberHash16()) > 0)
            switch(type) {
                case 14898:
                    artisanDetailUrl = decoder.readString();
                    break;
                case 1596:
                    skuId = decoder.readInt();
                    break;
                case 46077:
                    artisanId = decoder.readInt();
                    break;
                case 47105:
                    receiveOrderCount = decoder.readInt();
                    break;
                case 55534:
                    avatar = decoder.readString();
                    break;
                case 57612:
                    artisanName = decoder.readString();
                    break;
                case 10713:
                    servicePrice = decoder.readString();
                    break;
                case 30601:
                    worksCount = decoder.readInt();
                    break;
                default:
                    // Members this class does not handle are skipped whole, so the next hash is
                    // read from the right position.
                    decoder.skipAnyObject();
                    break;
            }
    }

    public static final Parcelable.Creator<RecommendArtisan> CREATOR = new Parcelable.Creator<RecommendArtisan>() {
        @Override
        public RecommendArtisan createFromParcel(Parcel in) {
            return new RecommendArtisan(in);
        }

        @Override
        public RecommendArtisan[] newArray(int size) {
            return new RecommendArtisan[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The layout is one string, three ints, three strings, then one int, and it must match the
        // constructor below.
        out.writeString(this.artisanDetailUrl);
        out.writeInt(this.skuId);
        out.writeInt(this.artisanId);
        out.writeInt(this.receiveOrderCount);
        out.writeString(this.avatar);
        out.writeString(this.artisanName);
        out.writeString(this.servicePrice);
        out.writeInt(this.worksCount);
    }

    public RecommendArtisan() {
    }

    private RecommendArtisan(Parcel in) {
        // Each read pairs with the write at the same position in writeToParcel, so strings and
        // ints must alternate exactly as they were written.
        this.artisanDetailUrl = in.readString();
        this.skuId = in.readInt();
        this.artisanId = in.readInt();
        this.receiveOrderCount = in.readInt();
        this.avatar = in.readString();
        this.artisanName = in.readString();
        this.servicePrice = in.readString();
        this.worksCount = in.readInt();
    }
}
