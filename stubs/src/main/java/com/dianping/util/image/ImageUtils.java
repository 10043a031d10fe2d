// Stand-in for the vendor image library's image helper: reads the size of an image file.
package com.dianping.util.image;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * {width, height} of the image at the path, each -1 when the file cannot be decoded.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
