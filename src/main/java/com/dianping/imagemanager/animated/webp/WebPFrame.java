package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * One frame of a {@link WebPImage}, drawn into a bitmap on request.
 */
public class WebPFrame {

    private Bitmap bitmap;

    WebPFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Draws the frame scaled to width x height into the top left of target.
     */
    public void renderFrame(int width, int height, Bitmap target) {
        if (bitmap == null || target == null) {
            return;
        }
        new Canvas(target).drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
    }

    public void dispose() {
        bitmap = null;
    }

    public int getXOffset() {
        return 0;
    }

    public int getYOffset() {
        return 0;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
