package com.sankuai.xm.base.util;

import android.media.ExifInterface;

/**
 * Reads how far a photo must be turned to stand upright.
 */
public class ExifUtils {

    /**
     * The EXIF orientation of the image at path as degrees (0, 90, 180 or 270); 0 when unknown.
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
