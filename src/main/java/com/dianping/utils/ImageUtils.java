package com.dianping.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;

/**
 * Pictures for upload and printing: decoding (scaled and turned upright), JPEG compression,
 * orientation, the file path of a picked picture and drawable to bitmap. Decoding, orientation
 * and compression are those of the chat module's ImageUtils.
 */
public class ImageUtils {

    /**
     * The smallest side a picture to upload may have, in pixels.
     */
    private static final int MIN_PHOTO_SIDE = 200;

    private ImageUtils() {
    }

    public static Bitmap createUploadImage(String path, int rotateDegree) {
        return com.dianping.parrot.parrotlib.utils.ImageUtils.createUploadImage(path, rotateDegree);
    }

    /**
     * The rotation (0, 90, 180, 270) the picture's EXIF data asks for.
     */
    public static int getExifOrientation(String path) {
        return com.dianping.parrot.parrotlib.utils.ImageUtils.getExifOrientation(path);
    }

    public static int readPictureDegree(String path) {
        return getExifOrientation(path);
    }

    /**
     * The bitmap as JPEG, compressed down to about compressTo KB (0: best quality).
     */
    public static ByteArrayInputStream compressBitmap(Bitmap bitmap, int compressTo) {
        return com.dianping.parrot.parrotlib.utils.ImageUtils.compressBitmap(bitmap, compressTo);
    }

    /**
     * False when the picture can't be read or a side is below MIN_PHOTO_SIDE.
     */
    public static boolean checkPhotoSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth >= MIN_PHOTO_SIDE && options.outHeight >= MIN_PHOTO_SIDE;
    }

    /**
     * The file path of a file or content uri; null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            return cursor.getString(index);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
