// Stand-in for the chat kit's album loaders: one folder's images from the media store.
package com.dianping.parrot.kit.album.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.dianping.parrot.kit.album.entity.Album;

/**
 * Loads the images of one album (all images for the "all" album), newest first.
 */
public class AlbumMediaLoader extends CursorLoader {

    static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};

    private AlbumMediaLoader(Context context, String selection, String[] selectionArgs) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    public static CursorLoader newInstance(Context context, Album album) {
        if (album.isAll()) {
            return new AlbumMediaLoader(context, MediaStore.Images.Media.SIZE + ">0", null);
        }
        return new AlbumMediaLoader(context,
                MediaStore.Images.Media.SIZE + ">0 AND " + MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{album.getId()});
    }
}
