/*
 * Represents a shop with its photos: shop id and name, a last-update string, a photo count and an
 * array of WedPhotoDo. It converts among an archive stream (decode), an Android Parcel
 * (writeToParcel with CREATOR) and a DPObject (toDPObject). The photo array is handled by
 * delegating to WedPhotoDo's own CREATOR, DECODER and toDPObjectArray, so each photo travels
 * inside this record in WedPhotoDo's format. Members are identified by integer tags shared by the
 * parcel and archive paths. Constructors start photoList as an empty array rather than null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedPhotoShopDo extends BasicModel {
    public static final Parcelable.Creator<WedPhotoShopDo> CREATOR = new Parcelable.Creator<WedPhotoShopDo>() {
        public WedPhotoShopDo[] newArray(int size) {
            return new WedPhotoShopDo[size];
        }

        // Reads tag/value pairs onto a present, default-filled shop until the -1 tag, with the
        // photo array read element by element through WedPhotoDo.CREATOR.
        public WedPhotoShopDo createFromParcel(Parcel parcel) {
            WedPhotoShopDo object = new WedPhotoShopDo();
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        object.isPresent = parcel.readInt() == 1;
                        break;
                    case 11651:
                        object.shopName = parcel.readString();
                        break;
                    case 21909:
                        object.lastUpdateTime = parcel.readString();
                        break;
                    case 23859:
                        // createTypedArray reads the length that writeTypedArray stored, then each
                        // element. A photoList that was null when written comes back as null, not
                        // as an empty array.
                        object.photoList = parcel.createTypedArray(WedPhotoDo.CREATOR);
                        break;
                    case 31070:
                        object.shopId = parcel.readInt();
                        break;
                    case 58354:
                        object.photoNum = parcel.readInt();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Builds shop instances for archive decoding.
     */
    public static final DecodingFactory<WedPhotoShopDo> DECODER = new DecodingFactory<WedPhotoShopDo>() {
        public WedPhotoShopDo[] createArray(int size) {
            return new WedPhotoShopDo[size];
        }

        public WedPhotoShopDo createInstance(int type) {
            // Type 4102 gives a present shop. Any other type gives isPresent false, with the other
            // defaults the same.
            if (type == 4102) {
                return new WedPhotoShopDo();
            }
            return new WedPhotoShopDo(false);
        }
    };
    @SerializedName("lastUpdateTime")
    public String lastUpdateTime;
    @SerializedName("photoList")
    public WedPhotoDo[] photoList;
    @SerializedName("photoNum")
    public int photoNum;
    @SerializedName("shopId")
    public int shopId;
    @SerializedName("shopName")
    public String shopName;

    /**
     * Sets isPresent from the argument. It starts photoList as a zero-length array so code reading
     * it before decode needs no null check.
     */
    public WedPhotoShopDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.photoList = new WedPhotoDo[0];
        this.lastUpdateTime = "";
        this.photoNum = 0;
        this.shopName = "";
        this.shopId = 0;
    }

    /**
     * Initializes exactly like WedPhotoShopDo(boolean).
     */
    public WedPhotoShopDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.photoList = new WedPhotoDo[0];
        this.lastUpdateTime = "";
        this.photoNum = 0;
        this.shopName = "";
        this.shopId = 0;
    }

    /**
     * Present-by-default constructor, used by CREATOR and by DECODER for its matching type.
     */
    public WedPhotoShopDo() {
        this.isPresent = true;
        this.photoList = new WedPhotoDo[0];
        this.lastUpdateTime = "";
        this.photoNum = 0;
        this.shopName = "";
        this.shopId = 0;
    }

    /**
     * Reads member keys until a zero or negative one, overwriting each matched field. photoNum and
     * photoList are read independently, and nothing here keeps photoNum equal to photoList.length.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey > 0) {
                switch (memberKey) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 11651:
                        this.shopName = decoder.readString();
                        break;
                    case 21909:
                        this.lastUpdateTime = decoder.readString();
                        break;
                    case 23859:
                        // Each photo is created and filled through WedPhotoDo.DECODER, so photo
                        // members follow WedPhotoDo's keys.
                        this.photoList = decoder.readArray(WedPhotoDo.DECODER);
                        break;
                    case 31070:
                        this.shopId = decoder.readInt();
                        break;
                    case 58354:
                        this.photoNum = decoder.readInt();
                        break;
                    default:
                        // Consumes the value of any unknown key so reading resumes at the next
                        // key.
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes tag then value, with the photo array written through each WedPhotoDo's writeToParcel.
     * The trailing -1 ends this shop's record, and each photo carries its own -1 inside the array.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(23859);
        out.writeTypedArray(this.photoList, flags);
        out.writeInt(21909);
        out.writeString(this.lastUpdateTime);
        out.writeInt(58354);
        out.writeInt(this.photoNum);
        out.writeInt(11651);
        out.writeString(this.shopName);
        out.writeInt(31070);
        out.writeInt(this.shopId);
        out.writeInt(-1);
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a same-length array with null
     * elements kept at their positions.
     */
    public static DPObject[] toDPObjectArray(WedPhotoShopDo[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        int N = array.length;
        DPObject[] objArray = new DPObject[N];
        for (int i = 0; i < N; i++) {
            if (array[i] != null) {
                objArray[i] = array[i].toDPObject();
            } else {
                objArray[i] = null;
            }
        }
        return objArray;
    }

    public DPObject toDPObject() {
        // WedPhotoDo.toDPObjectArray returns null for an empty photoList, so a default shop stores
        // null under "PhotoList" rather than an empty array.
        return new DPObject("WedPhotoShopDo").edit().putBoolean("IsPresent", this.isPresent).putArray("PhotoList", WedPhotoDo.toDPObjectArray(this.photoList)).putString("LastUpdateTime", this.lastUpdateTime).putInt("PhotoNum", this.photoNum).putString("ShopName", this.shopName).putInt("ShopId", this.shopId).generate();
    }
}
