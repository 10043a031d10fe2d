package com.dianping.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shop photo on its way through the picker, the edit screen and the upload: the local file
 * (oriPath) with its rotation, the name and selection the user gave it, and the album, shop and
 * picture ids it belongs to.
 */
public class ShopImageData implements Parcelable {

    public String oriPath;
    /**
     * Rotation in degrees (0, 90, 180, 270) applied before showing or uploading.
     */
    public int direction;
    public String photoName;
    /**
     * Non-zero means selected.
     */
    public int isSeleted;
    public int status;
    public int picId;
    public int albumId;
    public int albumType;
    public int shopId;

    public ShopImageData() {
    }

    protected ShopImageData(Parcel in) {
        oriPath = in.readString();
        direction = in.readInt();
        photoName = in.readString();
        isSeleted = in.readInt();
        status = in.readInt();
        picId = in.readInt();
        albumId = in.readInt();
        albumType = in.readInt();
        shopId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oriPath);
        dest.writeInt(direction);
        dest.writeString(photoName);
        dest.writeInt(isSeleted);
        dest.writeInt(status);
        dest.writeInt(picId);
        dest.writeInt(albumId);
        dest.writeInt(albumType);
        dest.writeInt(shopId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopImageData> CREATOR = new Creator<ShopImageData>() {
        @Override
        public ShopImageData createFromParcel(Parcel in) {
            return new ShopImageData(in);
        }

        @Override
        public ShopImageData[] newArray(int size) {
            return new ShopImageData[size];
        }
    };
}
