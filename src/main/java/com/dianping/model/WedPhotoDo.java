/*
 * Describes one photo: a numeric id, a name, a key and four URL strings (small, big, original and
 * pic). It moves these between an archive stream (decode), an Android Parcel (writeToParcel, read
 * back by CREATOR) and a DPObject (toDPObject). WedPhotoShopDo holds an array of these. It reads
 * them through CREATOR and DECODER and converts them with toDPObjectArray, so the tags and
 * defaults here also shape that class's data. All seven strings default to "" and photoId to 0.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class WedPhotoDo extends BasicModel {
    public static final Parcelable.Creator<WedPhotoDo> CREATOR = new Parcelable.Creator<WedPhotoDo>() {
        public WedPhotoDo[] newArray(int size) {
            return new WedPhotoDo[size];
        }

        // Begins with a present, default-filled photo and assigns fields from tag/value pairs
        // until the -1 tag. WedPhotoShopDo.CREATOR calls this once for each non-null element of
        // its typed array.
        public WedPhotoDo createFromParcel(Parcel parcel) {
            WedPhotoDo object = new WedPhotoDo();
            while (true) {
                int i = parcel.readInt();
                // The loop ends only at -1, which writeToParcel appends after its eight pairs.
                if (i == -1) {
                    return object;
                }
                switch (i) {
                    case 2633:
                        // An int of 1 means present and anything else means absent, matching the
                        // 1/0 written by writeToParcel.
                        object.isPresent = parcel.readInt() == 1;
                        break;
                    case 9584:
                        object.photoId = parcel.readInt();
                        break;
                    case 11740:
                        object.picUrl = parcel.readString();
                        break;
                    case 25187:
                        object.smallPhotoUrl = parcel.readString();
                        break;
                    case 26201:
                        object.bigPhotoUrl = parcel.readString();
                        break;
                    case 42846:
                        object.photoName = parcel.readString();
                        break;
                    case 62188:
                        object.picKey = parcel.readString();
                        break;
                    case 64091:
                        object.originPhotoUrl = parcel.readString();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Passed to Unarchiver.readArray by WedPhotoShopDo.decode to build the photo array and each
     * photo in it.
     */
    public static final DecodingFactory<WedPhotoDo> DECODER = new DecodingFactory<WedPhotoDo>() {
        public WedPhotoDo[] createArray(int size) {
            return new WedPhotoDo[size];
        }

        public WedPhotoDo createInstance(int type) {
            // When the type is 35296 the photo starts present. For any other type it starts with
            // isPresent false, and its other defaults are unchanged.
            if (type == 35296) {
                return new WedPhotoDo();
            }
            return new WedPhotoDo(false);
        }
    };
    @SerializedName("bigPhotoUrl")
    public String bigPhotoUrl;
    @SerializedName("originPhotoUrl")
    public String originPhotoUrl;
    @SerializedName("photoId")
    public int photoId;
    @SerializedName("photoName")
    public String photoName;
    @SerializedName("picKey")
    public String picKey;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("smallPhotoUrl")
    public String smallPhotoUrl;

    /**
     * Sets isPresent from the argument. photoId becomes 0 and every string becomes "".
     */
    public WedPhotoDo(boolean isPresent) {
        this.isPresent = isPresent;
        this.smallPhotoUrl = "";
        this.bigPhotoUrl = "";
        this.picKey = "";
        this.photoName = "";
        this.photoId = 0;
        this.picUrl = "";
        this.originPhotoUrl = "";
    }

    /**
     * Initializes exactly like WedPhotoDo(boolean).
     */
    public WedPhotoDo(boolean isPresent, int _babelInitDepth) {
        int i = _babelInitDepth + 1;
        this.isPresent = isPresent;
        this.smallPhotoUrl = "";
        this.bigPhotoUrl = "";
        this.picKey = "";
        this.photoName = "";
        this.photoId = 0;
        this.picUrl = "";
        this.originPhotoUrl = "";
    }

    /**
     * Present-by-default constructor, used by CREATOR and by DECODER for its matching type.
     */
    public WedPhotoDo() {
        this.isPresent = true;
        this.smallPhotoUrl = "";
        this.bigPhotoUrl = "";
        this.picKey = "";
        this.photoName = "";
        this.photoId = 0;
        this.picUrl = "";
        this.originPhotoUrl = "";
    }

    /**
     * Reads member keys until one is zero or negative, assigning the field for each known key.
     * Fields whose keys never appear keep their current values, which are the constructor defaults
     * on a fresh object.
     */
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int memberKey = decoder.readMemberHash16();
            if (memberKey > 0) {
                switch (memberKey) {
                    case 2633:
                        this.isPresent = decoder.readBoolean();
                        break;
                    case 9584:
                        this.photoId = decoder.readInt();
                        break;
                    case 11740:
                        this.picUrl = decoder.readString();
                        break;
                    case 25187:
                        this.smallPhotoUrl = decoder.readString();
                        break;
                    case 26201:
                        this.bigPhotoUrl = decoder.readString();
                        break;
                    case 42846:
                        this.photoName = decoder.readString();
                        break;
                    case 62188:
                        this.picKey = decoder.readString();
                        break;
                    case 64091:
                        this.originPhotoUrl = decoder.readString();
                        break;
                    default:
                        // Skipping the whole value of an unknown key keeps the next
                        // readMemberHash16 on a key boundary. Otherwise the following read would
                        // interpret value bytes as a key.
                        decoder.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Writes tag then value for each member. The order need not match createFromParcel, which
     * looks up each tag. The final -1 must remain the last write, because the reader stops only
     * there, and inside WedPhotoShopDo's typed array a missing marker would make it read into the
     * next photo.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(2633);
        out.writeInt(this.isPresent ? 1 : 0);
        out.writeInt(25187);
        out.writeString(this.smallPhotoUrl);
        out.writeInt(26201);
        out.writeString(this.bigPhotoUrl);
        out.writeInt(62188);
        out.writeString(this.picKey);
        out.writeInt(42846);
        out.writeString(this.photoName);
        out.writeInt(9584);
        out.writeInt(this.photoId);
        out.writeInt(11740);
        out.writeString(this.picUrl);
        out.writeInt(64091);
        out.writeString(this.originPhotoUrl);
        out.writeInt(-1);
    }

    /**
     * Null or empty input returns null, not an empty array. Non-empty input gives an array of
     * equal length in which null elements stay null. WedPhotoShopDo.toDPObject relies on this for
     * photoList, so an empty photo list becomes a null DPObject array there.
     */
    public static DPObject[] toDPObjectArray(WedPhotoDo[] array) {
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
        // Keys are capitalized field names such as "PicKey" and "OriginPhotoUrl", not the Gson
        // names, under a DPObject named "WedPhotoDo".
        return new DPObject("WedPhotoDo").edit().putBoolean("IsPresent", this.isPresent).putString("SmallPhotoUrl", this.smallPhotoUrl).putString("BigPhotoUrl", this.bigPhotoUrl).putString("PicKey", this.picKey).putString("PhotoName", this.photoName).putInt("PhotoId", this.photoId).putString("PicUrl", this.picUrl).putString("OriginPhotoUrl", this.originPhotoUrl).generate();
    }
}
