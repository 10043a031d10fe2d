/*
 * Produces a blurred, tinted background bitmap: the source is centre-cropped to the target aspect
 * ratio, blurred with StackBlurManager, drawn back onto the crop and then covered with an overlay
 * colour.
 */
package com.sankuai.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class BlurUtils {

    private static final String DEFAULT_MASK = "#8C000000";

    /**
     * The view's current size is used only for its aspect ratio, with blur radius 30 and
     * DEFAULT_MASK as the overlay.
     */
    public static Bitmap blurBitmap(View view, Bitmap bmp) {
        return blurBitmap(view.getWidth(), view.getHeight(), bmp, 30, Color.parseColor(DEFAULT_MASK));
    }

    public static Bitmap blurBitmap(int dstWidth, int dstHeight, Bitmap sourceBitmap, int radius, int overlayColor) {
        float dstWidthHeightRatio = dstWidth * 1.0f / dstHeight;
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        final float sourceWidthHeightRatio = sourceWidth * 1.0f / sourceHeight;
        Bitmap image;
        // crop the centre of the source to the target aspect ratio
        if (dstWidthHeightRatio >= sourceWidthHeightRatio) {
            int newSourceHeight = (int) Math.ceil(sourceWidth / dstWidthHeightRatio);
            int dy = (sourceHeight - newSourceHeight) / 2;
            image = Bitmap.createBitmap(sourceBitmap, 0, dy, sourceWidth, newSourceHeight);
        } else {
            int newSourceWidth = (int) Math.ceil(sourceHeight * dstWidthHeightRatio);
            int dx = (sourceWidth - newSourceWidth) / 2;
            image = Bitmap.createBitmap(sourceBitmap, dx, 0, newSourceWidth, sourceHeight);
        }
        // Canvas needs a mutable bitmap and the subset from createBitmap is immutable, so drawing
        // goes onto a mutable copy; the result keeps the crop's pixel size, not dstWidth x
        // dstHeight.
        image = image.copy(image.getConfig(), true);
        if (image != null) {
            final Bitmap blurredBitmap = new StackBlurManager(image).process(radius);
            Canvas canvas = new Canvas(image);
            canvas.drawBitmap(blurredBitmap, 0, 0, null);

            Paint paint = new Paint();
            paint.setColor(overlayColor);
            canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), paint);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return image;
    }
}
