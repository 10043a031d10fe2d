// Stand-in for the chat kit's album entities: one device image.
package com.dianping.parrot.kit.album.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One image of the device: its id, file path and size (as the media store gives them, as text).
 */
public class Item implements Parcelable {

    public final long id;
    public final String path;
    public final String mimeType;
    private final String width;
    private final String height;

    public Item(long id, String path, String mimeType, String width, String height) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    private Item(Parcel source) {
        id = source.readLong();
        path = source.readString();
        mimeType = source.readString();
        width = source.readString();
        height = source.readString();
    }

    /**
     * The image of the cursor's current row (a row of AlbumMediaLoader).
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && ((Item) obj).id == id
                && (path == null ? ((Item) obj).path == null : path.equals(((Item) obj).path));
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Item{id=" + id + ", path=" + path + ", " + width + "x" + height + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeString(width);
        dest.writeString(height);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
