// Stand-in for the vendor image library's bitmap helper: rotates a bitmap.
package com.dianping.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * A copy of the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateImg(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
