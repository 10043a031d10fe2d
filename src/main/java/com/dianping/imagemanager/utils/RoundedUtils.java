/*
 * Drawing helpers for rounded images: turn any Drawable into a Bitmap, decide from a radius and
 * four corner flags whether rounding applies, and measure a rectangle's shorter side.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RoundedUtils {
    /**
     * This is the fallback width and height in pixels when a drawable reports no intrinsic size,
     * as a ColorDrawable does with -1.
     */
    private static final int DEFAULT_DRAWABLE_SIZE = 200;

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable gives back the bitmap it already holds, with no new allocation or
            // drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap;
            // A size of zero or below is replaced per axis. For example, intrinsic -1 by 48
            // becomes a 200 by 48 bitmap.
            int width = drawable.getIntrinsicWidth() <= 0 ? DEFAULT_DRAWABLE_SIZE : drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() <= 0 ? DEFAULT_DRAWABLE_SIZE : drawable.getIntrinsicHeight();
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds span the whole canvas, so the drawable is scaled to fill the chosen size.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

    }

    /**
     * 四个角有任一角为圆角，则认为需要绘制圆角
     *
     * @param cornerRadius 圆角的弧度
     * @param corners      四个角那个角是圆角
     * @return 是否需要绘制圆角
     */
    public static boolean needDrawCorners(float cornerRadius, boolean[] corners) {
        // A radius of zero or below turns rounding off whatever the flags say. For example, radius
        // 0 with all corners true returns false.
        if (cornerRadius <= 0) {
        	return false;
        }
        for (boolean corner : corners) {
            if (corner) {
                return true;
            }
        }
        return false;
    }

    /**
     * 所有元素都为 false 时返回 true
     */
    public static boolean all(boolean[] values) {
        // Returns true only when no element is true, and also for an empty array. For example,
        // {false, false, false, false} gives true, and {false, true, false, false} gives false.
        for (boolean value : values) {
            if (value) {
                return false;
            }
        }
        return true;
    }

    public static float getMinSideLength(RectF rect) {
        // For example, a 100 by 60 rect gives 60. On equal sides, height is returned, which is the
        // same value.
        return rect.width() < rect.height() ? rect.width() : rect.height();
    }

}
