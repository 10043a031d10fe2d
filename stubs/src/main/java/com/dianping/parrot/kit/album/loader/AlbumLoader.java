// Stand-in for the chat kit's album loaders: the device's image folders from the media store.
package com.dianping.parrot.kit.album.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.dianping.parrot.kit.album.entity.Album;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the albums: first "all images" (cover: the newest image), then one row per image folder,
 * with its newest image as cover and its image count.
 */
public class AlbumLoader extends CursorLoader {

    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_BUCKET_NAME = "bucket_display_name";
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_COUNT = "count";
    private static final String[] COLUMNS = {"_id", COLUMN_BUCKET_ID, COLUMN_BUCKET_NAME, COLUMN_DATA, COLUMN_COUNT};

    private AlbumLoader(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    public static CursorLoader newInstance(Context context) {
        return new AlbumLoader(context);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor images = null;
        try {
            images = super.loadInBackground();
        } catch (RuntimeException e) {
            images = null;
        }
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = null;
        int total = 0;
        if (images != null) {
            while (images.moveToNext()) {
                String id = images.getString(0);
                String path = images.getString(2);
                if (allCover == null) {
                    allCover = path;
                }
                total++;
                Object[] row = buckets.get(id);
                if (row == null) {
                    row = new Object[]{(long) buckets.size() + 1, id, images.getString(1), path, 0L};
                    buckets.put(id, row);
                }
                row[4] = (Long) row[4] + 1;
            }
            images.close();
        }
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        albums.addRow(new Object[]{0L, Album.ALBUM_ID_ALL, Album.ALBUM_NAME_ALL, allCover, (long) total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }
}
